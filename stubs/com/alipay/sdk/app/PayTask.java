/* Stand-in for the Alipay SDK (com.alipay.sdk): no payment can be made here, so every pay call answers "not paid". */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order through Alipay. There is no Alipay here: {@link #pay} gives Alipay's result string for a payment
 * that failed (resultStatus 4000, "order payment failed"); a paid status (9000) never comes from
 * this class. Only a test may set another answer, through {@link #setResultForTest}.
 */
public class PayTask {
    /** Alipay's answer when the order was not paid. */
    public static final String NOT_PAID = "resultStatus={4000};memo={订单支付失败};result={}";

    private static volatile String testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the order described by orderInfo; answers Alipay's result string.
     */
    public String pay(String orderInfo) {
        String result = testResult;
        return result != null ? result : NOT_PAID;
    }

    /**
     * For tests only: the answer of the next pay calls (null gives "not paid" again).
     */
    public static void setResultForTest(String result) {
        testResult = result;
    }
}
