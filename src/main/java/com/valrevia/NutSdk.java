package com.valrevia;

import com.valrevia.callback.ExitCallback;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.LogoutCallback;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.SwitchAccountCallback;

/**
 * Holds the game's callbacks that NutSdkCallback hands over; the channel's managers read them back here.
 */
public class NutSdk {
    private static NutSdk instance;

    private InitCallback initCallback;
    private LoginCallback loginCallback;
    private LogoutCallback logoutCallback;
    private ExitCallback exitCallback;
    private PayCallback payCallback;

    public static synchronized NutSdk getInstance() {
        if (instance == null) {
            instance = new NutSdk();
        }
        return instance;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public LogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public ExitCallback getExitCallback() {
        return exitCallback;
    }

    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * NutSdkCallback keeps the switch-account callback to itself, so it is read from there: a callback
     * the game registers is the one the channel calls on a switch.
     */
    public SwitchAccountCallback getSwitchAccountCallback() {
        return NutSdkCallback.getInstance().getSwitchAccountCallback();
    }
}
