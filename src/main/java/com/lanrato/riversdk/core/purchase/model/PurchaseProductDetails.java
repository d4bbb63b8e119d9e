/*
 * Store product description. Only the platform is fixed at construction; the other fields stay
 * null until their setters run. Prices are kept as text, so any arithmetic on priceMicros needs
 * the caller to parse it and handle null or non-numeric values.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * A product as the store describes it. The price in micros is kept as text, as the store gives it.
 */
public class PurchaseProductDetails {
    /**
     * Final and set by the constructor, so one instance always belongs to one store.
     */
    private final Platform platform;
    private String productId;
    private String title;
    private String price;
    private String priceMicros;
    private String currencyCode;

    public PurchaseProductDetails(Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * price has no getter; it is readable only through toString.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{platform=" + platform + ", productId=" + productId + ", title=" + title
                + ", price=" + price + ", priceMicros=" + priceMicros + ", currencyCode=" + currencyCode + "}";
    }
}
