// Working replacement of the closed QuickSDK aggregator: the notifier the game registers with QuickSDK.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
