/*
 * Describes, per store platform, the two server calls of a purchase, each as a url plus string
 * parameters. The url depends only on the platform, while the parameters come from the purchase
 * data and an extension Bundle of extra fields.
 */
package com.lanrato.riversdk.purchaserequest;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * The server requests of one store: submit asks for an order id before the store purchase,
 * deliver hands the paid store purchase to the server. The maps returned may be changed.
 */
public interface PurchaseRequestHandler {
    String getSubmitURL(Platform platform);

    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extension);

    String getDeliverURL(Platform platform);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extension);
}
