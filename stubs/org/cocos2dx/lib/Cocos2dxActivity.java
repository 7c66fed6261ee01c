// Plain stand-in for the cocos2d-x engine, which is not rebuilt: only the members the game calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    protected static Activity that;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected Cocos2dxRenderer mCocos2dxRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        that = this;
        init();
    }

    public void init() {
        mGLSurfaceView = onCreateView();
        mCocos2dxRenderer = new Cocos2dxRenderer();
        mGLSurfaceView.setCocos2dxRenderer(mCocos2dxRenderer);
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * No GL thread runs here, so the task is queued on the main looper, in order. The native game
     * library is absent: a call into it is logged instead of ending the thread.
     */
    public void runOnGLThread(final Runnable pRunnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    pRunnable.run();
                } catch (UnsatisfiedLinkError e) {
                    Log.w(TAG, "native game absent: " + e.getMessage());
                }
            }
        });
    }

    public static Context getGameContext() {
        return that;
    }

    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo", e);
            return null;
        }
    }
}
