/*
 * Receives the outcome the channel reports after a payment.
 */
package com.valrevia.callback;

/** 支付结果。 */
public interface PayCallback {
    void onSuccess();

    void onFailed(String state);
}
