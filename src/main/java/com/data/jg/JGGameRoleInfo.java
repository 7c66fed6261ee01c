/*
 * A plain holder for a game role: server id and name, role id and name, level and VIP level. All
 * are kept as Strings exactly as set, with no parsing.
 */
package com.data.jg;

/**
 * 角色信息<br>
 */
public class JGGameRoleInfo {
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    private String level;
    private String vip_level;

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    @Override
    public String toString() {
        // Unset fields print as 'null' inside quotes.
        return "JGGameRoleInfo{server_id='" + server_id + "', server_name='" + server_name
                + "', role_id='" + role_id + "', role_name='" + role_name
                + "', level='" + level + "', vip_level='" + vip_level + "'}";
    }
}
