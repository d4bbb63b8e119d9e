/*
 * Links the server's order id and the SDK order id with the game's PurchaseInfo and the store's
 * PurchaseProductDetails. This is the object PurchaseDaoBase stores as JSON. transId and
 * payChannel are not set by the constructor: they stay null until their setters run.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * One order: the server's order id, the SDK order id the store purchase carries as its payload,
 * what the game asked to buy and the store's product details.
 */
public class PurchaseOrderInfo {
    private String orderId;
    private String sdkOrderId;
    private String transId;
    private String payChannel;
    private PurchaseInfo purchaseInfo;
    private PurchaseProductDetails productDetails;

    public PurchaseOrderInfo(String orderId, String sdkOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        this.orderId = orderId;
        this.sdkOrderId = sdkOrderId;
        this.purchaseInfo = purchaseInfo;
        this.productDetails = productDetails;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    /**
     * Has no getter; the value shows only in toString and in the stored JSON.
     */
    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    @Override
    public String toString() {
        // Nests the toString output of purchaseInfo and productDetails, so one log line shows the
        // whole order.
        return "PurchaseOrderInfo{orderId=" + orderId + ", sdkOrderId=" + sdkOrderId + ", transId=" + transId
                + ", payChannel=" + payChannel + ", purchaseInfo=" + purchaseInfo + ", productDetails=" + productDetails + "}";
    }
}
