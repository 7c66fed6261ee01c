/*
 * Receives the success of a channel logout; there is no failure method.
 */
package com.valrevia.callback;

/** 注销成功。 */
public interface LogoutCallback {
    void onSuccess();
}
