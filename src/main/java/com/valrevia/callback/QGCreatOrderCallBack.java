/*
 * Two success overloads: with or without the order JSON.
 */
package com.valrevia.callback;

/** 下单结果：onSuccess(String) 带服务端返回的订单 JSON。 */
public interface QGCreatOrderCallBack {
    void onSuccess();

    void onSuccess(String json);

    void onFailed(String msg);
}
