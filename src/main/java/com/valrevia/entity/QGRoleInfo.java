/*
 * Holds the role the game reports as nine string fields, each with a placeholder value. A setter
 * replaces a placeholder, so a getter returns the placeholder rather than null until a value is
 * stored. Numbers are kept as text like the names.
 */
package com.valrevia.entity;

/**
 * The game's current role, as the game reports it (NutLoginManager.setGameRoleInfo). A new instance is
 * the "no role yet" value: id and numbers "0", names "default".
 */
public class QGRoleInfo {
    /**
     * Id, level, power, balance, VIP level and server id are strings, so "0" is text, not a
     * number; a caller parses it before doing any arithmetic.
     */
    private String roleId = "0";
    /**
     * Name-like fields (role, party, server) fall back to the word "default" rather than an empty
     * string, so an unset name still prints as something.
     */
    private String roleName = "default";
    private String roleLevel = "0";
    private String rolePower = "0";
    private String balance = "0";
    private String vipLevel = "0";
    private String partyName = "default";
    private String serverId = "0";
    private String serverName = "default";

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
