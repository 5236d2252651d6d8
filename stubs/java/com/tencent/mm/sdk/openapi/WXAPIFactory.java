// Stand-in for the WeChat SDK's API factory (sign-in and billing, not here). The billing stand-in answers every pay
// request cancelled (errCode -2).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return req -> -2;
    }
}
