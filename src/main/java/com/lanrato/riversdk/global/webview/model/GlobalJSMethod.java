/*
 * Adds a single PurchaseInfo slot to SDKJSMethod. setPurchaseInfo replaces whatever purchase was
 * set before, and passing null clears it.
 */
package com.lanrato.riversdk.global.webview.model;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

/**
 * JS bridge of the global web screens; it also carries the purchase a store page is opened for.
 */
public class GlobalJSMethod extends SDKJSMethod {

    private PurchaseInfo purchaseInfo;

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
