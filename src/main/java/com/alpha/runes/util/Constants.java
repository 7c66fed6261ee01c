package com.alpha.runes.util;

public class Constants {
    /** 加速方式，H5 游戏为 "js" */
    public static String platForm = "";
    /** 加速弹窗的主题色 */
    public static String theme = "";
}
