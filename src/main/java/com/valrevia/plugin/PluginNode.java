/*
 * The flow points that PluginManager.callPlugin receives as its node.
 */
package com.valrevia.plugin;

/**
 * SDK 流程中通知插件的节点
 */
public enum PluginNode {
    REGIST_SUCCESS,
    AFTER_LOGIN,
    BEFOER_CHANNEL_PAY
}
