/*
 * Holder for the user's id and name plus the platform id and platform user name. All are Strings
 * stored as given.
 */
package com.data.jg;

/**
 * 用户信息<br>
 */
public class JGUserInfo {
    private String user_id;
    private String user_name;
    private String platform_id;
    private String platform_username;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getPlatform_username() {
        return platform_username;
    }

    public void setPlatform_username(String platform_username) {
        this.platform_username = platform_username;
    }

    @Override
    public String toString() {
        // Unset fields print as 'null' in quotes.
        return "JGUserInfo{user_id='" + user_id + "', user_name='" + user_name
                + "', platform_id='" + platform_id + "', platform_username='" + platform_username + "'}";
    }
}
