// Plain stand-in for the cocos2d-x engine, which is not rebuilt: only the members the game calls.
package org.cocos2dx.lib;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer {

    /** No GL surface exists, so there is no GL10. */
    public GL10 getGL10() {
        return null;
    }

    /** Without a surface the screen height is the display's. */
    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
