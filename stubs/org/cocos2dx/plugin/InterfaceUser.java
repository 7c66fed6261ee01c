// Plain stand-in for the cocos2d-x plugin-x framework, which is not rebuilt: the methods the plug-in overrides.
package org.cocos2dx.plugin;

public interface InterfaceUser {
    boolean isLogined();

    String getSessionID();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPhoneNum();

    String getPluginVersion();

    String getUserIDCard();

    String getUserName();
}
