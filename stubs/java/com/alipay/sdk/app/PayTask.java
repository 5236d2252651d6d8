// Stand-in for the Alipay SDK's pay task (billing, not here). pay() answers every order unpaid (resultStatus 6001,
// cancelled); only a test may make it answer paid (resultStatus 9000) for signed orders, by calling
// setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = paid && orderInfo.contains("&sign=\"") ? "9000" : "6001";
        return "resultStatus={" + status + "};memo={};result={" + (status.equals("9000") ? orderInfo : "") + "}";
    }
}
