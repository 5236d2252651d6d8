// Stand-in for the Umeng analytics SDK: MobclickAgent under the obfuscated name the code calls; b = onResume, a = onPause.
package com.umeng.analytics;

import android.content.Context;

public class b {
    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }
}
