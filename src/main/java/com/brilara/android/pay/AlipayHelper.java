/*
 * Builds the Alipay order string from PayOrderParams and runs the blocking PayTask.payV2 on a new
 * thread. The resulting map is serialized with fastjson and posted to the main looper for the
 * caller's PayCallback. Each call to pay starts its own thread.
 */
package com.brilara.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.brilara.android.pay.model.PayOrderParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Hands an order to Alipay's PayTask off the main thread and gives its answer, as JSON, to the
 * callback on the main thread.
 */
public class AlipayHelper {

    public interface PayCallback {
        void onResult(String result);
    }

    /** The order string: the order as biz_content, URL-encoded. */
    static String buildOrderInfo(PayOrderParams params) {
        // The true argument makes the object keep insertion order, so the keys are serialized in
        // the order they are put below.
        JSONObject biz = new JSONObject(true);
        // Locale.US keeps a dot as the decimal separator whatever the device locale is. The float
        // is rounded to two places; for example, 19.9f gives "19.90".
        biz.put("total_amount", String.format(java.util.Locale.US, "%.2f", params.getTotalAmount()));
        biz.put("subject", params.getSubject());
        biz.put("out_trade_no", params.getOutTradeNo());
        biz.put("timeout_express", params.getTimeoutExpress());
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        try {
            return "biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch exists only to satisfy the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static void pay(final Activity activity, PayOrderParams params, final PayCallback callback) {
        final String orderInfo = buildOrderInfo(params);
        // Created on the caller's thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread called pay.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 is a blocking call, which is why it runs here and not on the caller's
                // thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(JSON.toJSONString(result));
                    }
                });
            }
        }, "alipay").start();
    }
}
