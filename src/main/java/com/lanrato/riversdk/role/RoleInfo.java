/*
 * Plain bean of seven String fields, each with a getter and a setter. Nothing is checked or
 * converted, so levels, ids and amounts are kept as text exactly as they were set.
 */
package com.lanrato.riversdk.role;

/**
 * The game role the TCA actions act for; every field is sent as a request string.
 */
public class RoleInfo {

    /**
     * Every field stays null until its setter runs. The setters accept null, empty or non-numeric
     * text alike and keep no history.
     */
    private String roleId;
    private String roleLevel;
    private String serverId;
    private String roleName;
    private String castleLevel;
    private String vipLevel;
    private String diamonds;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }
}
