// Stand-in for the WeChat SDK's pay request (billing): the order and its MD5 signature, as WxPay sends them.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String body;
    public String outTradeNo;
    public int totalFee;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
