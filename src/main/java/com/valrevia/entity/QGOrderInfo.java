/*
 * Carries one game order as four plain string fields with getters and setters. Gson turns an
 * instance into the JSON the cashier page receives, so renaming a field changes that JSON key.
 */
package com.valrevia.entity;

/**
 * The game's order under payment. Its field names are what the cashier page receives (Gson).
 */
public class QGOrderInfo {
    private String orderSubject;
    /**
     * amount is in fen while PayInfo prices are yuan strings, so "600" here matches "6" there.
     */
    private String productOrderId;
    /** 支付金额，单位分。 */
    private String amount;
    private String extrasParams;

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}
