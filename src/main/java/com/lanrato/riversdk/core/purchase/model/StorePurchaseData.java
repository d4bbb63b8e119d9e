/*
 * Immutable record of one store purchase. It holds the raw purchase JSON and its signature, the
 * developer payload carrying the SDK order id, the product id and the token used to consume it.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * A purchase as the store reports it: the store's purchase record as sent (JSON text), the store's
 * signature over it, the payload the SDK attached (its SDK order id), the product and the token
 * used to consume it.
 */
public class StorePurchaseData {
    private final String originPurchaseData;
    private final String signature;
    private final String developerPayload;
    private final String productId;
    private final String purchaseToken;

    public StorePurchaseData(String originPurchaseData, String signature, String developerPayload, String productId, String purchaseToken) {
        this.originPurchaseData = originPurchaseData;
        this.signature = signature;
        this.developerPayload = developerPayload;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        // The signature is left out of this text, while the token and raw purchase data are
        // included.
        return "StorePurchaseData{productId=" + productId + ", developerPayload=" + developerPayload
                + ", purchaseToken=" + purchaseToken + ", originPurchaseData=" + originPurchaseData + "}";
    }
}
