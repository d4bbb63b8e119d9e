/*
 * Describes an award share: the target network, the role's server, id, name and level, and whether
 * the player's image is attached. Role fields start as empty strings and withImage as false;
 * socialType is null until set.
 */
package com.lanrato.riversdk.core.share;

/**
 * What a share-with-award is about: the network to share on and the game role that earns the
 * award. The server picks the share content and the reward from the role. withImage marks a share
 * that carries the player's own image.
 */
public class ShareAwardInfo {
    private SocialType socialType;
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private boolean withImage;

    public SocialType getSocialType() {
        return socialType;
    }

    public void setSocialType(SocialType socialType) {
        this.socialType = socialType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public boolean isWithImage() {
        return withImage;
    }

    public void setWithImage(boolean withImage) {
        this.withImage = withImage;
    }

    @Override
    public String toString() {
        return "ShareAwardInfo{socialType=" + socialType + ", serverId=" + serverId + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", withImage=" + withImage + "}";
    }
}
