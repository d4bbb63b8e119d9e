/*
 * Serializable description of a game's purchase request. The three constructors chain, each adding
 * one field: the base takes role, server, product, game order id and remark; the second adds
 * purchaseType; the third adds cpProductId. Price tags, description and transId start as empty
 * strings and are filled through setters. platform is fixed when the object is built, from the
 * install's publish platform.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

import java.io.Serializable;

/**
 * What the game asked to buy: the role, the product and the game's own order, plus the SDK's
 * trans id once one is given. Optional texts the game did not send are empty strings.
 */
public class PurchaseInfo implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    /**
     * Stays empty unless the nine-argument constructor sets it.
     */
    private String cpProductId = "";
    /**
     * Has no default, so it holds whatever the caller passes, null included.
     */
    private String remark;
    /** 1 is the type the game gets when it names none. */
    private int purchaseType = 1;
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    private String transId = "";
    /** The store that sells the product: the one this install is published on. */
    private Platform platform = PlatformInfo.getInstance().getPublishPlatform();

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType) {
        // Runs the base constructor first, then overrides the default type of 1.
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.purchaseType = purchaseType;
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType) {
        // Chains through the eight-argument constructor, so purchaseType and all base fields are
        // set before cpProductId.
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType);
        this.cpProductId = cpProductId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getTransId() {
        return transId;
    }

    /**
     * Empty until the SDK assigns a trans id.
     */
    public void setTransId(String transId) {
        this.transId = transId;
    }

    public Platform getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", cpProductId=" + cpProductId + ", remark=" + remark + ", purchaseType=" + purchaseType
                + ", tagCurrency=" + tagCurrency + ", tagMoney=" + tagMoney + ", productDesc=" + productDesc
                + ", transId=" + transId + ", platform=" + platform + "}";
    }
}
