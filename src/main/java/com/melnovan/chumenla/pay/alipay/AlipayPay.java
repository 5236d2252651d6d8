/*
 * Builds the order string once in the constructor. pay() signs and sends it on a new thread, then
 * hands the status to the UI thread, which either calls the success listener or shows a toast.
 */
package com.melnovan.chumenla.pay.alipay;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Alipay payment of one order: the order string, signed with the merchant's RSA private key (PKCS#8, Base64), goes to
 * the Alipay SDK off the main thread; resultStatus 9000 means paid.
 */
public class AlipayPay {

    public interface OnAlipaySuccessListener {
        void onPaySuccess();
    }

    private final Activity activity;
    private final String privateKey;
    private final String orderInfo;
    private OnAlipaySuccessListener successListener;

    public AlipayPay(Activity activity, String privateKey, String partner, String seller, String subject,
            String orderId, String price) {
        this.activity = activity;
        this.privateKey = privateKey;
        // Quoted key="value" pairs joined by &, with subject reused as body; orderId A1 and price
        // 0.01 give out_trade_no="A1" and total_fee="0.01".
        orderInfo = "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
    }

    public void setSuccessListener(OnAlipaySuccessListener listener) {
        successListener = listener;
    }

    public void pay() {
        new Thread(() -> {
            final String status = requestPayment();
            // The listener and the toast both run on the UI thread.
            activity.runOnUiThread(() -> {
                if ("9000".equals(status)) {
                    if (successListener != null) {
                        successListener.onPaySuccess();
                    }
                } else {
                    // A null status means signing failed; any status other than 9000 means the
                    // payment was not completed.
                    CommonUtils.showToast(activity, status == null ? R.string.pay_sign_failed : R.string.pay_not_completed);
                }
            });
        }).start();
    }

    /** The resultStatus Alipay answers, or null when the key does not sign. */
    private String requestPayment() {
        String sign;
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(orderInfo.getBytes("UTF-8"));
            // Base64 without line breaks, then URL-encoded, since the signature is placed inside
            // the quoted order string.
            sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            // Any failure while decoding the key or signing returns null, and nothing is sent to
            // the SDK.
            return null;
        }
        String result = new PayTask(activity).pay(orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"", true);
        int start = result.indexOf("resultStatus={") + "resultStatus={".length();
        // Takes the text between "resultStatus={" and the next }: "resultStatus={9000};memo={}"
        // gives "9000".
        return result.substring(start, result.indexOf('}', start));
    }
}
