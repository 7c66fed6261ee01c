/*
 * Holds two read-only balance strings, filled only by parsing an answer since no setters exist.
 */
package com.valrevia.entity;

/** 钱包信息：amount = SDK 币余额，balance = 钱包余额 (元，数字字符串)。 */
public class WalletInfo {
    private String amount;
    private String balance;

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }
}
