/*
 * Billing stand-in for the Alipay Android SDK (not served on Maven Central; the payment service
 * is not rebuilt). It never pays: every pay() answers like a payment the user cancelled.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Answers in the Alipay v1 result format; resultStatus 6001 means the user cancelled, so
     * nothing was paid.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
