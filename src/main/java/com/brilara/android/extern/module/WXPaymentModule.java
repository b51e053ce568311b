/*
 * Starts an Alipay payment from a JSON string sent by JS and passes the helper's result string
 * back to the JS callback.
 */
package com.brilara.android.extern.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.commons.AbstractWeexActivity;
import com.brilara.android.pay.AlipayHelper;
import com.brilara.android.pay.model.PayOrderParams;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXPaymentModule extends WXModule {

    @JSMethod(uiThread = false)
    public void alipay(String param, final JSCallback callback) {
        JSONObject jsonObject = JSON.parseObject(param);

        // getFloatValue yields 0 when total_amount is absent; the string fields come back null
        // instead.
        float total_amount = jsonObject.getFloatValue("total_amount");
        String subject = jsonObject.getString("subject");
        String out_trade_no = jsonObject.getString("out_trade_no");
        String timeout_express = jsonObject.getString("timeout_express");

        PayOrderParams params = new PayOrderParams(total_amount, subject, out_trade_no, timeout_express);
        // The Weex context must be an AbstractWeexActivity; any other context throws
        // ClassCastException here.
        AbstractWeexActivity activity = (AbstractWeexActivity) mWXSDKInstance.getContext();
        AlipayHelper.pay(activity, params, new AlipayHelper.PayCallback() {
            @Override
            public void onResult(String result) {
                // The result string is handed on unparsed.
                callback.invoke(result);
            }
        });
    }
}
