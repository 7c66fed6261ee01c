/*
 * Status values for plugin notifications: registration or login success.
 */
package com.valrevia.plugin;

/**
 * 通知插件时带的状态
 */
public enum PluginStatus {
    REGIST_SUCCESS,
    LOGIN_SUCCESS
}
