/*
 * HttpGetRequest calls onSuccess on the main thread with the response text.
 */
package com.data.jg.util;

/**
 * 请求结果回调<br>
 */
public interface RequestCallback {
    void onSuccess(String result);
}
