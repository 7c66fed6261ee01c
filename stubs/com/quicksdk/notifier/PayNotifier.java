// Working replacement of the closed QuickSDK aggregator: the notifier the game registers with QuickSDK.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String orderID, String code, String message);

    void onCancel(String message);

    void onFailed(String orderID, String code, String message);
}
