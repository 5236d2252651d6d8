// Stand-in for the mylhyl Acp permission helper: AcpOptions.Builder under the obfuscated name the code calls;
// a(permissions...) = setPermissions.
package com.mylhyl.acp.d;

import com.mylhyl.acp.AcpOptions;

public class a_2 extends AcpOptions.Builder {
    public AcpOptions.Builder a(String... permissions) {
        return setPermissions(permissions);
    }
}
