// Stand-in for the Getui push SDK (a push service, not here): nothing is registered, so there is no client id.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> serviceClass) {
    }

    public String getClientid(Context context) {
        return null;
    }
}
