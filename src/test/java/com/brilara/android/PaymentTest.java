/*
 * Opens a home page and calls payment.alipay with an order as JSON. It checks the result string
 * handed to the callback and the order info that PayTask last received.
 */
package com.brilara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Each call opens a fresh page; the order comes before the callback in the arguments.
     */
    private String pay(String order) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/dist/weex/entries/home/app.js"));
        WXSDKInstance page = Pages.instanceOf(Robolectric.buildActivity(WXPageActivity.class, intent).setup().get());
        Pages.Callback callback = new Pages.Callback();
        Pages.call(page, "payment", "alipay", order, callback);
        return (String) callback.await();
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        String result = pay("{\"total_amount\":9.9,\"subject\":\"Blacklist report\",\"out_trade_no\":\"o00001\",\"timeout_express\":\"30m\"}");
        assertEquals("6001", JSON.parseObject(result).getString("resultStatus"));
        // The order info is URL-encoded, so it is decoded before the search.
        assertTrue(URLDecoder.decode(PayTask.getLastOrderInfo(), "UTF-8").contains("\"out_trade_no\":\"o00001\""));

        pay("{\"subject\":\"No amount\",\"out_trade_no\":\"o00002\"}");
        // An order without total_amount is sent with the string "0.00".
        assertTrue(URLDecoder.decode(PayTask.getLastOrderInfo(), "UTF-8").contains("\"total_amount\":\"0.00\""));
    }
}
