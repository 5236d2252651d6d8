// Stand-in for the WeChat SDK's API (sign-in and billing, not here). sendReq answers at once with the errCode that
// WeChat would report to the app's pay-result screen: 0 paid, -2 cancelled.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    int sendReq(PayReq req);
}
