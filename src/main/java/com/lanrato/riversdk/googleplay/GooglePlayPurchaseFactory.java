/*
 * Chooses the request handler used for purchase syncing and adds Google Play fields to order
 * records. getRequestHandler creates a handler once and caches it in the inherited requestHandler
 * field, so the platform of the first call decides the handler for all later calls.
 * createOrderInfo adds the trans id and a pay channel only when the product's platform is Google
 * Play.
 */
package com.lanrato.riversdk.googleplay;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDaoBase;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.global.purchase.manager.sync.PurchaseSyncBuilder;
import com.lanrato.riversdk.purchaserequest.PurchaseRequestHandler;

public class GooglePlayPurchaseFactory extends PurchaseSyncBuilder {
    public GooglePlayPurchaseFactory(PurchaseDaoBase purchaseDao) {
        super(purchaseDao);
    }

    @Override
    protected PurchaseRequestHandler getRequestHandler(Platform platform) {
        if (requestHandler == null) {
            // Any platform other than ONESTORE and DMM gets the async Google Play handler, not
            // only GOOGLEPLAY.
            if (platform == Platform.ONESTORE) {
                requestHandler = new OneStorePurchaseSync();
            } else if (platform == Platform.DMM) {
                requestHandler = new DmmPurchaseSync();
            } else {
                // GooglePlay 使用这个
                requestHandler = new GooglePlayAsyncRequestUtils();
            }
        }

        return requestHandler;
    }


    @Override
    public PurchaseOrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        PurchaseOrderInfo orderInfo = super.createOrderInfo(orderId, purchaseInfo, productDetails);
        Platform platform = productDetails.getPlatform();
        // Non-Google-Play orders keep the parent's order info unchanged.
        if (platform != Platform.GOOGLEPLAY) {
            return orderInfo;
        }
        // Copies the trans id, which the async requests later send as sdkOrderId.
        orderInfo.setTransId(purchaseInfo.getTransId());
        orderInfo.setPayChannel("2");
        return orderInfo;
    }

}
