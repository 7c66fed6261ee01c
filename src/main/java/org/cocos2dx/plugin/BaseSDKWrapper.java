package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The activity forwards its lifecycle and input here; a channel wrapper overrides what it needs.
 */
public class BaseSDKWrapper {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void dispatchTouchEvent(MotionEvent event) {
    }

    public void dispatchKeyEvent(KeyEvent event) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /** Without an SDK quit flow the activity asks with its own dialog (QsmyHandler message 8). */
    public boolean HasQuitGame() {
        return false;
    }

    public void QuitGame() {
    }
}
