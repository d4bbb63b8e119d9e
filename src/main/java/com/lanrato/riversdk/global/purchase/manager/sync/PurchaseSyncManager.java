package com.lanrato.riversdk.global.purchase.manager.sync;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDaoBase;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.order.DeliverPurchaseParams;
import com.lanrato.riversdk.purchasecallback.PurchaseDeliverCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.billing.BillingStore;

/**
 * The purchase business: keeps orders in its DAO, talks to the billing store and delivers paid
 * store purchases to the server. At init it delivers every paid purchase the store still holds
 * unconsumed, and consumes those the server confirms.
 */
public abstract class PurchaseSyncManager {
    private static final String TAG = "PurchaseSyncManager";

    protected PurchaseDaoBase purchaseDao = new PurchaseDaoBase();
    protected PurchaseSyncBuilder purchaseFactory = new PurchaseSyncBuilder(purchaseDao);

    private Context appContext;
    private PurchaseDeliverCallback deliverCallback;

    /**
     * Keeps the context and the optional delivery callback, then delivers the store's paid,
     * unconsumed purchases.
     */
    public void init(Context context, PurchaseDeliverCallback deliverCallback) {
        appContext = context.getApplicationContext();
        this.deliverCallback = deliverCallback;
        purchaseDao.init(appContext);
        syncPurchases();
    }

    /** Delivers each paid purchase the store holds unconsumed. */
    private void syncPurchases() {
        List<StorePurchaseData> purchases = queryUnconsumedPurchases();
        LogHelper.i(TAG, "syncPurchases count=" + purchases.size());
        for (StorePurchaseData purchase : purchases) {
            deliver(purchase);
        }
    }

    protected PurchaseInfo toPurchaseInfo(PurchaseOrderInfo orderInfo) {
        return orderInfo == null ? null : orderInfo.getPurchaseInfo();
    }

    /** The delivery parameters of a paid store purchase made for the order. */
    public abstract Map<String, String> buildDeliverParams(PurchaseOrderInfo orderInfo, StorePurchaseData purchase);

    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle extension) {
        return purchaseFactory.getRequestHandler(purchaseInfo.getPlatform()).getDeliverParams(purchaseInfo, purchase, extension);
    }

    private void deliver(final StorePurchaseData purchase) {
        final PurchaseOrderInfo orderInfo = purchaseFactory.findOrderInfo(purchase, queryProductDetails(purchase.getProductId()));
        final PurchaseInfo purchaseInfo = toPurchaseInfo(orderInfo);
        final List<StorePurchaseData> purchases = Collections.singletonList(purchase);
        if (deliverCallback != null) {
            int status = deliverCallback.resolveDeliverStatus(purchaseInfo, purchases);
            if (status == PurchaseDeliverCallback.DeliverStatus.STATUS_SENT) {
                LogHelper.i(TAG, "deliver skipped, already sent: " + purchase);
                return;
            }
            if (status == PurchaseDeliverCallback.DeliverStatus.STATUS_CONFIRMED) {
                consume(orderInfo, purchase);
                return;
            }
        }
        Platform platform = purchaseInfo.getPlatform();
        String url = purchaseFactory.getRequestHandler(platform).getDeliverURL(platform);
        Map<String, String> params = buildDeliverParams(orderInfo, purchase);
        LogHelper.d(TAG, "deliver url=" + url + " params=" + params);
        NetworkClient.getInstance().request(appContext, url, RequestEntity.obtain(params), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result != null && result.optInt("result") == 1) {
                    consume(orderInfo, purchase);
                    notifyDeliverResult(PurchaseDeliverCallback.DeliverStatus.STATUS_CONFIRMED, purchaseInfo, purchases);
                } else {
                    LogHelper.w(TAG, "deliver refused: " + result);
                    notifyDeliverResult(PurchaseDeliverCallback.DeliverStatus.STATUS_SENT, purchaseInfo, purchases);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "deliver error: " + msg);
                notifyDeliverResult(PurchaseDeliverCallback.DeliverStatus.STATUS_NOT_SENT, purchaseInfo, purchases);
            }
        });
    }

    private void consume(PurchaseOrderInfo orderInfo, StorePurchaseData purchase) {
        boolean consumed = BillingStore.getInstance().consume(purchase.getPurchaseToken());
        LogHelper.i(TAG, "consume " + purchase.getPurchaseToken() + " consumed=" + consumed);
        purchaseDao.removeOrder(orderInfo.getSdkOrderId());
    }

    private void notifyDeliverResult(int status, PurchaseInfo purchaseInfo, List<StorePurchaseData> purchases) {
        if (deliverCallback != null) {
            deliverCallback.onDeliverResult(status, new DeliverPurchaseParams(appContext, purchaseInfo), purchases);
        }
    }

    private List<StorePurchaseData> queryUnconsumedPurchases() {
        List<StorePurchaseData> result = new ArrayList<>();
        for (BillingStore.Purchase purchase : BillingStore.getInstance().queryUnconsumedPurchases()) {
            result.add(new StorePurchaseData(purchase.getOriginalJson(), purchase.getSignature(),
                    purchase.getDeveloperPayload(), purchase.getProductId(), purchase.getPurchaseToken()));
        }
        return result;
    }

    /** The store's details of the product, or null when it is not on sale there. */
    private PurchaseProductDetails queryProductDetails(String productId) {
        List<BillingStore.Product> products = BillingStore.getInstance().queryProducts(Collections.singletonList(productId));
        if (products.isEmpty()) {
            return null;
        }
        BillingStore.Product product = products.get(0);
        PurchaseProductDetails details = new PurchaseProductDetails(PlatformInfo.getInstance().getPublishPlatform());
        details.setProductId(product.getProductId());
        details.setTitle(product.getTitle());
        details.setPrice(product.getFormattedPrice());
        details.setPriceMicros(String.valueOf(product.getPriceMicros()));
        details.setCurrencyCode(product.getCurrencyCode());
        return details;
    }
}
