/*
 * Maps a login answer into one object, with a nested account record and a list of bound game
 * accounts. Several fields have only getters, so their values come from how the answer is parsed,
 * not from setter calls. checkrealname, checkRealNameLevel and isScanFace together tell a caller
 * whether real-name or face steps remain. A caller picks a bound account through BindUsers, where
 * autoLogin and sale mark the last used and usable ones.
 */
package com.valrevia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account, as the login answers carry it (loginByName, autoLogin, registerVisitor); kept in
 * DataManager under "userInfo". checkrealname: 0 = verified, -1 = not required, other = must verify.
 */
public class QGUserInfo {
    /**
     * In tryPlay, id 40040 with a non-zero age stops the login and shows the limit dialog. Age 0
     * lets the visitor login go on even with that id.
     */
    private int uAge;
    /**
     * Saved as the credential after autoLoginByToken succeeds. tryPlay also saves it when the
     * visitor account carries no upwd.
     */
    private String authtoken;
    private int checkrealname;
    /** 2 或 3 = 还需人脸识别 (3 为三级)。 */
    private int checkRealNameLevel;
    /** 1 = 需人脸识别，2 = 更换设备需验证，0 = 已完成。 */
    private int isScanFace;
    /** 游客是否已实名：0 = 未实名。 */
    private int guestRealName;
    private String trueName;
    private String idCard;
    private String lastDeviceId;
    private int ckPlayTime;
    /** 注册游客时的提示：id 40040 = 防沉迷限制，message 为提示语。 */
    private int id;
    private String message;
    /**
     * Source of the username that tryPlay and autoLoginByToken pass to onLoginSuccess as the
     * account to save.
     */
    private UserData userdata;

    public int getuAge() {
        return uAge;
    }

    public void setuAge(int uAge) {
        this.uAge = uAge;
    }

    public String getAuthtoken() {
        return authtoken;
    }

    public void setAuthtoken(String authtoken) {
        this.authtoken = authtoken;
    }

    public int getCheckrealname() {
        return checkrealname;
    }

    public void setCheckrealname(int checkrealname) {
        this.checkrealname = checkrealname;
    }

    public int getCheckRealNameLevel() {
        return checkRealNameLevel;
    }

    public int getIsScanFace() {
        return isScanFace;
    }

    public void setIsScanFace(int isScanFace) {
        this.isScanFace = isScanFace;
    }

    public int getGuestRealName() {
        return guestRealName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getLastDeviceId() {
        return lastDeviceId;
    }

    public int getCkPlayTime() {
        return ckPlayTime;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public UserData getUserdata() {
        return userdata;
    }

    /** The account's own data and the game accounts (小号) bound to it. */
    public static class UserData {
        private String uid;
        private String username;
        private String token;
        /**
         * Visitor password from registerVisitor. When it is empty, tryPlay saves the top-level
         * authtoken in its place.
         */
        private String upwd;
        private String siId;
        private int isNewUser;
        private int isGuest;
        private int needActive;
        private String mobile;
        private int isMbUser;
        private String deviceName;
        private String lastDeviceId;
        /**
         * A new instance starts with an empty list, not null.
         */
        private List<BindUsers> bindUsers = new ArrayList<BindUsers>();

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUpwd() {
            return upwd;
        }

        public String getSiId() {
            return siId;
        }

        public int getIsNewUser() {
            return isNewUser;
        }

        public int getIsGuest() {
            return isGuest;
        }

        public int getNeedActive() {
            return needActive;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getIsMbUser() {
            return isMbUser;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getLastDeviceId() {
            return lastDeviceId;
        }

        public List<BindUsers> getBindUsers() {
            return bindUsers;
        }
    }

    /** A game account bound to the login account; autoLogin 1 = the one logged in last. */
    public static class BindUsers {
        private String uid;
        private String nickName;
        /**
         * Per-bound-account token, kept apart from the login account's top-level authtoken.
         */
        private String authToken;
        private int autoLogin;
        /** "ACTIVE" = 可登录。 */
        private String sale;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAuthToken() {
            return authToken;
        }

        public int getAutoLogin() {
            return autoLogin;
        }

        public String getSale() {
            return sale;
        }
    }
}
