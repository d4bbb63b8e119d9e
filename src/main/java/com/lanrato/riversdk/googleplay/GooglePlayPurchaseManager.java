/*
 * Connects the Google Play factory to the shared sync manager and prepares deliver parameters from
 * a stored order. buildDeliverParams packs the order's currency, micros price and ids into a
 * Bundle. It then rebuilds the PurchaseInfo with the SDK order id as its trans id and passes both
 * to getDeliverParams.
 */
package com.lanrato.riversdk.googleplay;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.manager.sync.PurchaseSyncManager;

import java.util.Map;

public class GooglePlayPurchaseManager extends PurchaseSyncManager {

    public GooglePlayPurchaseManager() {
        // Assigns the inherited purchaseFactory so that request handlers and order info come from
        // the Google Play factory.
        purchaseFactory = new GooglePlayPurchaseFactory(purchaseDao);
    }

    @Override
    protected PurchaseInfo toPurchaseInfo(PurchaseOrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = super.toPurchaseInfo(orderInfo);
        // A null order or a null parent result is passed through without setting the trans id.
        if (orderInfo != null && purchaseInfo != null) {
            purchaseInfo.setTransId(orderInfo.getSdkOrderId());
        }
        return purchaseInfo;
    }

    @Override
    public Map<String, String> buildDeliverParams(PurchaseOrderInfo orderInfo, StorePurchaseData purchase) {
        Bundle ext = new Bundle();
        // orderInfo must be non-null, because it is read here without a check.
        PurchaseProductDetails productDetails = orderInfo.getProductDetails();
        // Missing product details give empty strings, so the signature then includes empty text
        // rather than "null".
        ext.putString("localCurrency", productDetails == null ? "" : productDetails.getCurrencyCode());
        ext.putString("localMoney", productDetails == null ? "" : productDetails.getPriceMicros());
        ext.putString("orderId", orderInfo.getOrderId());
        ext.putString("sdkOrderId", orderInfo.getSdkOrderId());
        PurchaseInfo purchaseInfo = toPurchaseInfo(orderInfo);
        return getDeliverParams(purchaseInfo, purchase, ext);
    }

}
