package com.alpha.runes.callback;

/**
 * 加速弹窗关闭的回调
 */
public interface RunesDismissCallback {
}
