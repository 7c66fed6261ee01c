package com.alpha.runes.util;

public class BarUtils {
    /** 状态栏高度（px），由 MiniRunesManager 在布局后量出 */
    public static int statusBarHeight;
}
