/*
 * Receives the wallet query result, or a failure message.
 */
package com.valrevia.callback;

import com.valrevia.entity.WalletInfo;

/** 查询钱包/SDK 币余额的结果。 */
public interface checkCoinCallBack {
    void onSuccess(WalletInfo walletInfo);

    void onFailed(String msg);
}
