/*
 * Stand-in for the Alipay SDK, which no registry serves. Alipay is billing: this stand-in never
 * pays. It keeps the last order it was handed and answers every order as the user cancelling it
 * (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** The order string of the last payV2 call. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /**
     * Returns at once, unlike Alipay's payV2, which blocks while its payment page is shown.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "user cancelled");
        result.put("result", "");
        return result;
    }
}
