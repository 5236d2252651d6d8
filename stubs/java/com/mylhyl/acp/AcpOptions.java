// Stand-in for the mylhyl Acp permission helper: the permissions to ask for. No dialogs are shown here, so the
// messages are not used.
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

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }
    }
}
