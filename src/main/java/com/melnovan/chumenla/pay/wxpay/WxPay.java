/*
 * The constructor fills a payment request with a fresh nonce, a timestamp in seconds and a
 * signature over them. pay() sends the request on a new thread and handles the error code on the
 * UI thread. The success listener is static, so one set through setSuccessListener serves every
 * instance.
 */
package com.melnovan.chumenla.pay.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.Md5Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * WeChat payment of one order: the order parameters, signed with the merchant's API key (MD5 of the sorted
 * "k=v&" pairs followed by "key=" and the key, in upper case), go to WeChat off the main thread; errCode 0 means paid.
 */
public class WxPay {

    public interface OnWxPaySuccessListener {
        void onPaySuccess();
    }

    /**
     * Static, so it stays set across instances until it is replaced.
     */
    private static OnWxPaySuccessListener successListener;
    private final Activity activity;
    private final IWXAPI api;
    private final PayReq req = new PayReq();
    private final boolean showFailure;

    /** totalFee in cents; showFailure: tell the user when the payment is not completed. */
    public WxPay(Activity activity, String appId, String apiKey, String body, String orderId, int totalFee,
            boolean showFailure) {
        this.activity = activity;
        this.showFailure = showFailure;
        api = WXAPIFactory.createWXAPI(activity, appId, false);
        req.appId = appId;
        req.body = body;
        req.outTradeNo = orderId;
        req.totalFee = totalFee;
        // The nonce and timestamp are fixed here so the request sent carries exactly the signed
        // values.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // TreeMap orders the keys alphabetically, which is the order the signature string needs.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("body", body);
        params.put("nonce_str", req.nonceStr);
        params.put("out_trade_no", orderId);
        params.put("timestamp", req.timeStamp);
        params.put("total_fee", String.valueOf(totalFee));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Pairs with an empty value are left out: an empty body drops "body=" from the string.
            if (!TextUtils.isEmpty(param.getValue())) {
                sb.append(param.getKey()).append('=').append(param.getValue()).append('&');
            }
        }
        // For example, appid=A&body=B&nonce_str=N&out_trade_no=O&timestamp=T&total_fee=100&key=K,
        // hashed and then upper-cased.
        req.sign = Md5Util.md5(sb.append("key=").append(apiKey).toString()).toUpperCase();
    }

    public static void setSuccessListener(OnWxPaySuccessListener listener) {
        successListener = listener;
    }

    public void pay() {
        new Thread(() -> {
            final int errCode = api.sendReq(req);
            activity.runOnUiThread(() -> {
                if (errCode == 0) {
                    if (successListener != null) {
                        successListener.onPaySuccess();
                    }
                } else if (showFailure) {
                    CommonUtils.showToast(activity, R.string.pay_not_completed);
                }
            });
        }).start();
    }
}
