/*
 * Reports how an initialization ended: success, or failure with a message.
 */
package com.alpha.runes.callback;

public interface RunesInitCallback {
    void onSuccess();

    void onFailed(String msg);
}
