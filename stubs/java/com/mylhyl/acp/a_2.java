// Stand-in for the mylhyl Acp permission helper: Acp under the obfuscated name the code calls;
// a(context) = getInstance, a(options, listener) = request.
package com.mylhyl.acp;

import android.content.Context;

public class a_2 extends Acp {
    private a_2(Context context) {
        super(context);
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public void a(AcpOptions options, AcpListener listener) {
        request(options, listener);
    }
}
