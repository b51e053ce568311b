/*
 * Immutable value holding one order's fields, which AlipayHelper.buildOrderInfo reads into
 * biz_content. The amount is a float that is formatted to two decimals only when the order string
 * is built. The strings are stored as given, null included.
 */
package com.brilara.android.pay.model;

/**
 * An order handed to Alipay: amount in yuan, subject, the app's order number and how long the
 * order stays payable (for example "30m").
 */
public class PayOrderParams {
    private final float total_amount;
    private final String subject;
    private final String out_trade_no;
    private final String timeout_express;

    public PayOrderParams(float total_amount, String subject, String out_trade_no, String timeout_express) {
        this.total_amount = total_amount;
        this.subject = subject;
        this.out_trade_no = out_trade_no;
        this.timeout_express = timeout_express;
    }

    public float getTotalAmount() {
        return total_amount;
    }

    public String getSubject() {
        return subject;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public String getTimeoutExpress() {
        return timeout_express;
    }
}
