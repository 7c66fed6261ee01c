package com.valrevia.entity;

/**
 * The channel server's init answer, kept in DataManager under "initData".
 */
public class InitData {
    private AppAuthInfo appAuthInfo;

    public AppAuthInfo getAppAuthInfo() {
        return appAuthInfo;
    }

    /** The product's settings in the channel's back office. */
    public static class AppAuthInfo {
        /** Theme colour as hex digits, e.g. "1CC7F5". */
        private String theme;

        public String getTheme() {
            return theme;
        }
    }
}
