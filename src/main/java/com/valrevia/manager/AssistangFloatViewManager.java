/*
 * Lazily creates a single shared instance whose only behaviour is hiding the mini float ball
 * through MiniRunesFloatBallManager when destroy is called.
 */
package com.valrevia.manager;

import com.alpha.runes.view.MiniRunesFloatBallManager;

/**
 * 加速助手 (AlphaAsst) 的悬浮球：登录后随加速工具出现，属于当前账号，注销时收起。
 */
public class AssistangFloatViewManager {
    private static AssistangFloatViewManager instance;

    public static synchronized AssistangFloatViewManager getInstance() {
        if (instance == null) {
            instance = new AssistangFloatViewManager();
        }
        return instance;
    }

    public void destroy() {
        MiniRunesFloatBallManager.getInstance().hideFloatBall();
    }
}
