/*
 * Carries one game role as nine string fields, all null until set. serverId, productId and ppl
 * come from the three-argument constructor, and the rest come from setters. It is Serializable so
 * it can be stored, for example in a DataBundle. toString prints every field, and null ones appear
 * as "null".
 */
package com.lanrato.riversdk.core.model;

import java.io.Serializable;

/**
 * The game role the player entered a server with, as reported by the game.
 */
public class RoleData implements Serializable {
    /**
     * A fixed serialVersionUID keeps deserialization from depending on the computed class hash,
     * which changes with unrelated edits to the class.
     */
    private static final long serialVersionUID = 1L;

    private String serverId;
    private String productId;
    private String ppl;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String castleLevel;
    private String vipLevel;
    private String diamonds;

    public RoleData() {
    }

    /**
     * The role of the deprecated server report: server id, product id and the game's extra value.
     */
    public RoleData(String serverId, String productId, String ppl) {
        // Only these three fields are set; the role fields stay null, and GameRoleReporter sends
        // those as "".
        this.serverId = serverId;
        this.productId = productId;
        this.ppl = ppl;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * productId and ppl have no setters, so only the three-argument constructor gives them a
     * value.
     */
    public String getProductId() {
        return productId;
    }

    public String getPpl() {
        return ppl;
    }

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

    @Override
    public String toString() {
        return "RoleData{serverId=" + serverId + ", productId=" + productId + ", ppl=" + ppl
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", castleLevel=" + castleLevel + ", vipLevel=" + vipLevel + ", diamonds=" + diamonds + "}";
    }
}
