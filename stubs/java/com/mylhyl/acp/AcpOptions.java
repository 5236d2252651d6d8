// Stand-in for the mylhyl Acp permission helper: the permissions to ask for. No dialogs are shown here, so the
// messages are not used; b(text) and a(text) are the obfuscated setDeniedMessage and setRationalMessage, a() = build.
package com.mylhyl.acp;

public class AcpOptions {
    final String[] permissions;

    AcpOptions(String[] permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String message) {
            return this;
        }

        public Builder setRationalMessage(String message) {
            return this;
        }

        public Builder b(String message) {
            return setDeniedMessage(message);
        }

        public Builder a(String message) {
            return setRationalMessage(message);
        }

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }

        public AcpOptions a() {
            return build();
        }
    }
}
