/*
 * Holder for one paid order. The ids and name are Strings, amount and price are doubles, and count
 * is an int. Unset numbers read as 0.
 */
package com.data.jg;

/**
 * 支付订单<br>
 */
public class JGOrderInfo {
    private String order_id;
    private String goods_id;
    private String goods_name;
    /**
     * No relation between amount, count and price is enforced. Amount 6 with count 2 and price 1
     * is stored as given.
     */
    private double amount;
    private int count;
    private double price;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Numbers print unquoted, so amount 6 shows as amount=6.0.
        return "JGOrderInfo{order_id='" + order_id + "', goods_id='" + goods_id + "', goods_name='" + goods_name
                + "', amount=" + amount + ", count=" + count + ", price=" + price + "}";
    }
}
