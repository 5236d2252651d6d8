// Stand-in for the WeChat SDK's API factory (sign-in and billing, not here). The billing stand-in answers every pay
// request cancelled (errCode -2); only a test may make it answer paid (errCode 0), by calling setPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private static volatile boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return req -> paid && req.sign != null && !req.sign.isEmpty() ? 0 : -2;
    }
}
