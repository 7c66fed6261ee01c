/*
 * Holds the current payment as process-wide static strings; each starts at "0" or empty until a
 * caller overwrites it.
 */
package com.valrevia.entity;

/** 当前这笔支付的信息，收银台下单时填入，支付页读取。金额为元的数字字符串。 */
public class PayInfo {
    public static String payPrice = "0";
    public static String goodsName = "";
    public static String goodsPrice = "0";
    public static String voucherCode = "";
    public static String voucherAmount = "0";
    public static String payTypeId = "";
    public static String discountRate = "";
}
