/*
 * Hands out the request handler and creates order records. It looks up stored orders through the
 * DAO shared with the manager that built it, so an order saved by that manager is the one
 * findOrderInfo returns later.
 */
package com.lanrato.riversdk.global.purchase.manager.sync;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDaoBase;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchaserequest.PurchaseRequestHandler;

/**
 * Gives the request handler of a store and builds orders, finding stored ones in the DAO it was
 * made with.
 */
public class PurchaseSyncBuilder {
    protected final PurchaseDaoBase purchaseDao;
    /**
     * Created on the first getRequestHandler call unless a subclass has set it. One instance then
     * serves every platform.
     */
    protected PurchaseRequestHandler requestHandler;

    public PurchaseSyncBuilder(PurchaseDaoBase purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    /**
     * The handler of the platform's store; the sync-mode handler unless a subclass picks another.
     */
    protected PurchaseRequestHandler getRequestHandler(Platform platform) {
        // The platform argument is not read here; the same handler comes back for any platform.
        if (requestHandler == null) {
            requestHandler = new PurchaseSyncBase();
        }
        return requestHandler;
    }

    /**
     * An order under the server's order id; its SDK order id is the purchase's trans id.
     */
    public PurchaseOrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        // The purchase must be non-null and must already have its trans id set, since that id
        // becomes the order's SDK order id.
        return new PurchaseOrderInfo(orderId, purchaseInfo.getTransId(), purchaseInfo, productDetails);
    }

    /**
     * The order a store purchase was made for: the stored order whose SDK order id is the
     * purchase's payload or, when none is stored, an order for the purchase's product under that
     * SDK order id with no server order id.
     */
    public PurchaseOrderInfo findOrderInfo(StorePurchaseData purchase, PurchaseProductDetails productDetails) {
        String sdkOrderId = purchase.getDeveloperPayload();
        // The purchase's developer payload serves as the lookup key, because the purchase flow
        // launches the store purchase with the SDK order id.
        PurchaseOrderInfo orderInfo = purchaseDao.getOrder(sdkOrderId);
        if (orderInfo != null) {
            return orderInfo;
        }
        // Every constructor argument except the store's product id is left empty, as nothing else
        // about the game's purchase is known.
        PurchaseInfo purchaseInfo = new PurchaseInfo("", "", "", "", purchase.getProductId(), "", "");
        purchaseInfo.setTransId(sdkOrderId);
        // The details may be null here when the product is no longer on sale in the store.
        return new PurchaseOrderInfo("", sdkOrderId, purchaseInfo, productDetails);
    }
}
