/*
 * Buying runs as a chain of steps. purchase() gives the order a random SDK order id, and
 * GetOrderIdAsyncAction calls submit() for the server's order id. The order is then saved and the
 * store purchase launched on the main thread. A paid purchase goes to deliver(), which consumes it
 * and drops the saved order once the server confirms. The DAO is shared with purchaseFactory, so
 * orders saved here are the ones findOrderInfo finds. init must run first: it sets the context
 * that network requests use and the optional deliverCallback that lets deliver skip or shortcut
 * purchases.
 */
package com.lanrato.riversdk.global.purchase.manager.sync;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.CallbackKey;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDaoBase;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.order.DeliverPurchaseParams;
import com.lanrato.riversdk.purchase.GetOrderIdAsyncAction;
import com.lanrato.riversdk.purchasecallback.PurchaseDeliverCallback;
import com.lanrato.riversdk.purchaserequest.PurchaseRequestHandler;
import com.lanrato.riversdk.request.RequestCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.billing.BillingStore;

/**
 * The purchase business: keeps orders in its DAO, talks to the billing store and delivers paid
 * store purchases to the server. At init it delivers every paid purchase the store still holds
 * unconsumed, and consumes those the server confirms. Game callbacks run on the main thread: 1
 * when the server confirmed the delivery, -1 when the buyer cancelled, 0 for any other end, each
 * with the purchase's ids, the step it ended at (purchaseStep: order, store, deliver) and msg.
 */
public abstract class PurchaseSyncManager {
    private static final String TAG = "PurchaseSyncManager";

    /**
     * purchaseFactory is built over this same instance, so replacing one without the other would
     * separate where orders are saved from where they are found.
     */
    protected PurchaseDaoBase purchaseDao = new PurchaseDaoBase();
    protected PurchaseSyncBuilder purchaseFactory = new PurchaseSyncBuilder(purchaseDao);

    /**
     * The application context, not an activity, so stored requests and the DAO outlive any screen.
     * It stays null until init.
     */
    private Context appContext;
    /**
     * May be null, in which case every purchase is sent to the server and no delivery result is
     * reported outside the game's callback.
     */
    private PurchaseDeliverCallback deliverCallback;

    /**
     * Keeps the context and the optional delivery callback, then delivers the store's paid,
     * unconsumed purchases.
     */
    public void init(Context context, PurchaseDeliverCallback deliverCallback) {
        appContext = context.getApplicationContext();
        this.deliverCallback = deliverCallback;
        // The DAO is ready before the sync, because each delivery looks its order up there.
        purchaseDao.init(appContext);
        syncPurchases();
    }

    /** Delivers each paid purchase the store holds unconsumed. */
    private void syncPurchases() {
        List<StorePurchaseData> purchases = queryUnconsumedPurchases();
        LogHelper.i(TAG, "syncPurchases count=" + purchases.size());
        for (StorePurchaseData purchase : purchases) {
            // With no game callback, the outcome of these deliveries reaches only deliverCallback.
            deliver(purchase, null);
        }
    }

    /**
     * Null-safe, although in deliver the order is never null, since findOrderInfo always returns
     * one.
     */
    protected PurchaseInfo toPurchaseInfo(PurchaseOrderInfo orderInfo) {
        return orderInfo == null ? null : orderInfo.getPurchaseInfo();
    }

    /** The delivery parameters of a paid store purchase made for the order. */
    public abstract Map<String, String> buildDeliverParams(PurchaseOrderInfo orderInfo, StorePurchaseData purchase);

    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle extension) {
        // The purchase must be non-null, because its platform picks the handler.
        return purchaseFactory.getRequestHandler(purchaseInfo.getPlatform()).getDeliverParams(purchaseInfo, purchase, extension);
    }

    /**
     * Buys the game's product: the server's order id for a new SDK order id (GetOrderIdAsyncAction
     * over the submit request), then the store purchase carrying the SDK order id, delivered at
     * once when paid. An unpaid purchase stays pending in the store with its order kept, and a
     * later init's sync delivers it once paid.
     */
    public void purchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // A random UUID with its dashes removed, which leaves 32 hex characters. It becomes the
        // SDK order id saved with the order, passed to the store launch and later matched by
        // findOrderInfo.
        purchaseInfo.setTransId(UUID.randomUUID().toString().replace("-", ""));
        DeliverPurchaseParams chain = new DeliverPurchaseParams(activity, purchaseInfo);
        chain.orderIdRequester = new DeliverPurchaseParams.OrderIdRequester() {
            @Override
            public void requestOrderId(Activity activity, PurchaseInfo info, PurchaseProductDetails details, Bundle params, RequestCallback<PurchaseOrderInfo> requestCallback) {
                submit(info, details, params, requestCallback);
            }
        };
        chain.orderListener = new DeliverPurchaseParams.OrderListener() {
            // Kept per purchase call, so each purchase ends at most once.
            private boolean ended;

            @Override
            public void getOrderIdStart(PurchaseInfo info, PurchaseProductDetails details) {
                LogHelper.i(TAG, "getOrderIdStart " + info);
            }

            @Override
            public synchronized void getOrderIdEnd(int code, String msg, final PurchaseOrderInfo orderInfo) {
                // GetOrderIdAsyncAction still sends its fourth request after reporting 20020, so a
                // late answer may end the order a second time: the first end counts.
                if (ended) {
                    return;
                }
                ended = true;
                // Any code other than 1 from the order step goes to the game unchanged, with
                // purchaseStep "order".
                if (code != 1) {
                    answer(callback, code, resultParams(purchaseInfo, "order", msg));
                    return;
                }
                // Saved before launching, so an order that the store leaves pending can still be
                // matched when a later sync delivers it.
                purchaseDao.saveOrder(orderInfo);
                // The store launch is posted to the main thread, whatever thread reported the
                // order's end.
                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        launchPurchase(orderInfo, callback);
                    }
                });
            }
        };
        chain.addTask(new GetOrderIdAsyncAction(GetOrderIdAsyncAction.TAG));
        chain.proceed(null);
    }

    /**
     * Asks the server for the order id: the product's details come from the store (a product not
     * on sale there is refused without asking), then the store's submit request.
     */
    private void submit(final PurchaseInfo purchaseInfo, final PurchaseProductDetails details, Bundle params, final RequestCallback<PurchaseOrderInfo> requestCallback) {
        // The product is looked up in the store on the thread that submit runs on, and only the
        // first match is used.
        List<BillingStore.Product> products = BillingStore.getInstance().queryProducts(Collections.singletonList(purchaseInfo.getProductId()));
        if (products.isEmpty()) {
            requestCallback.onFailure(BillingStore.RESULT_ITEM_UNAVAILABLE, "product not on sale: " + purchaseInfo.getProductId());
            return;
        }
        // Fills the details object that the chain passes in, so the submit params and the created
        // order both carry the store's price and currency.
        fillDetails(details, products.get(0));
        Platform platform = purchaseInfo.getPlatform();
        PurchaseRequestHandler handler = purchaseFactory.getRequestHandler(platform);
        String url = handler.getSubmitURL(platform);
        Map<String, String> submitParams = handler.getSubmitParams(purchaseInfo, details, params);
        LogHelper.d(TAG, "submit url=" + url + " params=" + submitParams);
        NetworkClient.getInstance().request(appContext, url, RequestEntity.obtain(submitParams), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                String orderId = data == null ? "" : data.optString("orderId");
                // Success needs both result 1 and a non-empty data.orderId. A missing data object
                // gives "" and is treated as a failure with the server's code and msg, where
                // optInt and optString fall back to 0 and "".
                if (result.optInt("result") == 1 && !orderId.isEmpty()) {
                    requestCallback.onSuccess(purchaseFactory.createOrderInfo(orderId, purchaseInfo, details));
                } else {
                    requestCallback.onFailure(result.optInt("code"), result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                // Transport failures reach the chain as onError with code -1 and no data.
                requestCallback.onError(-1, msg, null);
            }
        });
    }

    /** Launches the store purchase of the order; the store's answer decides how it goes on. */
    private void launchPurchase(PurchaseOrderInfo orderInfo, SDKCallback callback) {
        PurchaseInfo purchaseInfo = orderInfo.getPurchaseInfo();
        // The SDK order id travels with the launch, and deliver later reads it back from the
        // purchase's developer payload.
        BillingStore.LaunchResult result = BillingStore.getInstance().launchPurchase(purchaseInfo.getProductId(), orderInfo.getSdkOrderId());
        int response = result.getResponseCode();
        LogHelper.i(TAG, "launchPurchase " + purchaseInfo.getProductId() + " response=" + response);
        if (response == BillingStore.RESULT_OK) {
            // The game's callback is passed on, so for a paid purchase the game hears the delivery
            // result, not the store's.
            deliver(toStorePurchaseData(result.getPurchase()), callback);
            return;
        }
        Map<String, String> params;
        // A pending purchase keeps its saved order, because the store may still complete it.
        if (response == BillingStore.RESULT_NOT_PAID) {
            params = resultParams(purchaseInfo, "store", "purchase pending: not paid");
        } else {
            // No purchase was made, so the order will never be delivered.
            purchaseDao.removeOrder(orderInfo.getSdkOrderId());
            params = resultParams(purchaseInfo, "store", response == BillingStore.RESULT_USER_CANCELED
                    ? "user canceled" : "store refused the purchase");
        }
        params.put(CallbackKey.ERROR_CODE, String.valueOf(response));
        // A cancel answers -1, while pending or refused purchases answer 0; ERROR_CODE holds the
        // store's raw response code in each case.
        answer(callback, response == BillingStore.RESULT_USER_CANCELED ? -1 : 0, params);
    }

    /**
     * The store's details of the products asked for, each product id with its price as shown to
     * the buyer; ids not on sale are left out, and when none is on sale the callback gets 0. The
     * store's catalogue holds one kind of product, so the product type only shows in the log.
     */
    public void querySkuDetails(final int productType, final List<String> productIds, final SDKCallback callback) {
        // The store query runs off the calling thread; answer posts the result back to the main
        // thread.
        TaskExecutor.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                List<BillingStore.Product> products = BillingStore.getInstance().queryProducts(productIds);
                LogHelper.i(TAG, "querySkuDetails type=" + productType + " ids=" + productIds + " found=" + products.size());
                Map<String, String> params = new HashMap<>();
                for (BillingStore.Product product : products) {
                    // Products are keyed by id, so a product returned twice leaves a single entry.
                    params.put(product.getProductId(), product.getFormattedPrice());
                }
                if (products.isEmpty()) {
                    params.put(CallbackKey.MSG, "no product on sale among " + productIds);
                }
                // With ids [a, b] and only a on sale, the game gets 1 and {a: price of a}; with
                // neither on sale, it gets 0 and only MSG.
                answer(callback, products.isEmpty() ? 0 : 1, params);
            }
        });
    }

    private static Map<String, String> resultParams(PurchaseInfo purchaseInfo, String step, String msg) {
        // Each call builds a new mutable map, so launchPurchase can add ERROR_CODE to it.
        Map<String, String> params = new HashMap<>();
        params.put(CallbackKey.PRODUCTID, purchaseInfo.getProductId());
        params.put(CallbackKey.CP_ORDER_ID, purchaseInfo.getCpOrderId());
        params.put(CallbackKey.CP_PRODUCTID, purchaseInfo.getCpProductId());
        params.put(CallbackKey.SDK_ORDER_ID, purchaseInfo.getTransId());
        params.put(CallbackKey.REMARK, purchaseInfo.getRemark());
        params.put(CallbackKey.PURCHASE_STEP, step);
        params.put(CallbackKey.MSG, msg);
        return params;
    }

    private static void answer(final SDKCallback callback, final int code, final Map<String, String> params) {
        // Without a callback the result is dropped, as happens for every delivery that init's sync
        // starts.
        if (callback == null) {
            return;
        }
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, params);
            }
        });
    }

    /**
     * Delivers a paid store purchase to the server; the game's callback, when given, hears how it
     * ended.
     */
    private void deliver(final StorePurchaseData purchase, final SDKCallback callback) {
        // The details are null when the product is no longer on sale, and the order is then built
        // without them if it was not saved.
        final PurchaseOrderInfo orderInfo = purchaseFactory.findOrderInfo(purchase, queryProductDetails(purchase.getProductId()));
        final PurchaseInfo purchaseInfo = toPurchaseInfo(orderInfo);
        final List<StorePurchaseData> purchases = Collections.singletonList(purchase);
        if (deliverCallback != null) {
            int status = deliverCallback.resolveDeliverStatus(purchaseInfo, purchases);
            // A purchase already reported as sent is skipped with no request and no answer, so a
            // game callback passed in here is never called.
            if (status == PurchaseDeliverCallback.DeliverStatus.STATUS_SENT) {
                LogHelper.i(TAG, "deliver skipped, already sent: " + purchase);
                return;
            }
            // Already confirmed by the server: the purchase is only consumed, with no request and
            // no answer to the game.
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
                // Only result 1 consumes the purchase. Otherwise it stays unconsumed in the store,
                // and the next init's sync finds it again.
                if (result != null && result.optInt("result") == 1) {
                    // Consumed before the game is told, so the success answer comes after the
                    // store call has returned.
                    consume(orderInfo, purchase);
                    notifyDeliverResult(PurchaseDeliverCallback.DeliverStatus.STATUS_CONFIRMED, purchaseInfo, purchases);
                    answer(callback, 1, resultParams(purchaseInfo, "deliver", "SUCCESS"));
                } else {
                    LogHelper.w(TAG, "deliver refused: " + result);
                    // A refusal is reported as SENT and a transport error as NOT_SENT; if
                    // deliverCallback later resolves that status, the next sync skips the refused
                    // purchase but sends the other again.
                    notifyDeliverResult(PurchaseDeliverCallback.DeliverStatus.STATUS_SENT, purchaseInfo, purchases);
                    answer(callback, 0, resultParams(purchaseInfo, "deliver", result == null ? "" : result.optString("msg")));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "deliver error: " + msg);
                notifyDeliverResult(PurchaseDeliverCallback.DeliverStatus.STATUS_NOT_SENT, purchaseInfo, purchases);
                answer(callback, 0, resultParams(purchaseInfo, "deliver", msg));
            }
        });
    }

    private void consume(PurchaseOrderInfo orderInfo, StorePurchaseData purchase) {
        boolean consumed = BillingStore.getInstance().consume(purchase.getPurchaseToken());
        LogHelper.i(TAG, "consume " + purchase.getPurchaseToken() + " consumed=" + consumed);
        // The saved order is removed whatever consume returned.
        purchaseDao.removeOrder(orderInfo.getSdkOrderId());
    }

    private void notifyDeliverResult(int status, PurchaseInfo purchaseInfo, List<StorePurchaseData> purchases) {
        if (deliverCallback != null) {
            // Built over the application context, since no activity is held at this point.
            deliverCallback.onDeliverResult(status, new DeliverPurchaseParams(appContext, purchaseInfo), purchases);
        }
    }

    private List<StorePurchaseData> queryUnconsumedPurchases() {
        List<StorePurchaseData> result = new ArrayList<>();
        for (BillingStore.Purchase purchase : BillingStore.getInstance().queryUnconsumedPurchases()) {
            result.add(toStorePurchaseData(purchase));
        }
        return result;
    }

    private static StorePurchaseData toStorePurchaseData(BillingStore.Purchase purchase) {
        return new StorePurchaseData(purchase.getOriginalJson(), purchase.getSignature(),
                purchase.getDeveloperPayload(), purchase.getProductId(), purchase.getPurchaseToken());
    }

    /** The store's details of the product, or null when it is not on sale there. */
    private PurchaseProductDetails queryProductDetails(String productId) {
        List<BillingStore.Product> products = BillingStore.getInstance().queryProducts(Collections.singletonList(productId));
        if (products.isEmpty()) {
            return null;
        }
        // The details take the publish platform from PlatformInfo.
        PurchaseProductDetails details = new PurchaseProductDetails(PlatformInfo.getInstance().getPublishPlatform());
        fillDetails(details, products.get(0));
        return details;
    }

    private static void fillDetails(PurchaseProductDetails details, BillingStore.Product product) {
        details.setProductId(product.getProductId());
        details.setTitle(product.getTitle());
        details.setPrice(product.getFormattedPrice());
        // Micros are stored as text, so 1990000 becomes "1990000", and DeliverSyncRequest sends it
        // as localMoney.
        details.setPriceMicros(String.valueOf(product.getPriceMicros()));
        details.setCurrencyCode(product.getCurrencyCode());
    }
}
