/*
 * A plain success/failure callback the channel modules share.
 */
package com.valrevia.callback;

/** 渠道内部通用的成功/失败回调。 */
public interface QGCallBack {
    void onSuccess();

    void onFailed(String msg);
}
