// Working replacement of the closed QuickSDK aggregator: the notifier the game registers with QuickSDK.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
