// Plain stand-in for the cocos2d-x plugin-x framework, which is not rebuilt: the methods the plug-in overrides.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
    void setDebugMode(boolean debug);

    String getPluginVersion();

    void shipmentCallBack(Hashtable<String, String> info);

    String getShipmentToken();
}
