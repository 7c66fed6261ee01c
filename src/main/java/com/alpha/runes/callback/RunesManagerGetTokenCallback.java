/*
 * Receives a request's outcome. RequestUtil passes the response body as a String to onSuccess.
 */
package com.alpha.runes.callback;

public interface RunesManagerGetTokenCallback {
    /** data 为服务端返回的原始内容 */
    void onSuccess(Object data);

    void onFailed(String error);
}
