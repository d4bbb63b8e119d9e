/*
 * Turns a purchase into the flat string maps that the server's submit and deliver requests take,
 * and leaves the choice of URLs abstract. Both builders start from the extension Bundle, write the
 * purchase's fields over it, and then add their own keys. Submit adds the store price and currency
 * when they are known. Deliver adds the store's signed purchase record. Null strings from the
 * purchase or the record become empty strings, so these maps carry no null values.
 */
package com.lanrato.riversdk.global.purchase.manager.sync;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchaserequest.PurchaseRequestHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the submit and deliver parameters every store sends: the extension's strings, the
 * game's purchase and, for delivery, the store's purchase record. Subclasses give the URLs.
 */
public abstract class DeliverSyncRequest implements PurchaseRequestHandler {

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extension) {
        // The extension goes in first, so a purchase field with the same key, such as roleId,
        // overwrites the value the extension gave.
        Map<String, String> params = fromExtension(extension);
        putPurchaseInfo(params, purchaseInfo);
        // Details are null when the product could not be found in the store; the map then has no
        // localMoney or localCurrency keys at all, rather than empty ones.
        if (productDetails != null) {
            // Price micros are sent as stored, so a price of 1.99 arrives as "1990000".
            params.put("localMoney", valueOf(productDetails.getPriceMicros()));
            params.put("localCurrency", valueOf(productDetails.getCurrencyCode()));
        }
        return params;
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extension) {
        // The purchase may be null, giving only extension and store keys. The store record,
        // however, is dereferenced and must not be null.
        Map<String, String> params = fromExtension(extension);
        putPurchaseInfo(params, purchaseInfo);
        params.put("purchaseData", valueOf(storePurchaseData.getOriginPurchaseData()));
        params.put("signature", valueOf(storePurchaseData.getSignature()));
        params.put("developerPayload", valueOf(storePurchaseData.getDeveloperPayload()));
        return params;
    }

    private static Map<String, String> fromExtension(Bundle extension) {
        Map<String, String> params = new HashMap<>();
        // A null Bundle yields an empty, mutable map that the callers can still fill.
        if (extension != null) {
            for (String key : extension.keySet()) {
                Object value = extension.get(key);
                // Null Bundle values are dropped. Every other value is stored as its
                // String.valueOf text, so an int 3 becomes "3".
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        return params;
    }

    private static void putPurchaseInfo(Map<String, String> params, PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return;
        }
        params.put("roleId", valueOf(purchaseInfo.getRoleId()));
        params.put("roleName", valueOf(purchaseInfo.getRoleName()));
        params.put("roleLevel", valueOf(purchaseInfo.getRoleLevel()));
        params.put("serverId", valueOf(purchaseInfo.getServerId()));
        params.put("productId", valueOf(purchaseInfo.getProductId()));
        params.put("cpOrderId", valueOf(purchaseInfo.getCpOrderId()));
        params.put("cpProductId", valueOf(purchaseInfo.getCpProductId()));
        params.put("remark", valueOf(purchaseInfo.getRemark()));
        params.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        params.put("tagCurrency", valueOf(purchaseInfo.getTagCurrency()));
        params.put("tagMoney", valueOf(purchaseInfo.getTagMoney()));
        params.put("productDesc", valueOf(purchaseInfo.getProductDesc()));
    }

    /**
     * Called without a class prefix, this resolves to the helper rather than String.valueOf; it
     * maps null to "" and returns any other string unchanged.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    @Override
    public abstract String getSubmitURL(Platform platform);

    @Override
    public abstract String getDeliverURL(Platform platform);
}
