/*
 * Carries what the game receives after login: uid, name and login token with getters, plus age and
 * a real-name flag. Age and the flag have setters only, so nothing in this class reads them back.
 */
package com.valrevia.entity;

/** 登录成功后交给游戏的用户信息。 */
public class UserInfo {
    private String uid;
    private String userName;
    private String loginToken;
    /** 实名认证的年龄 (未实名为 0) 与是否已实名。 */
    private int age;
    private boolean realName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }
}
