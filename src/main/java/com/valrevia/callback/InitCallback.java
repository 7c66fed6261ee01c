/*
 * Holds the result the channel reports once its initialisation ends.
 */
package com.valrevia.callback;

/** 渠道初始化结果。 */
public interface InitCallback {
    void onSuccess();

    void onFailed(String state);
}
