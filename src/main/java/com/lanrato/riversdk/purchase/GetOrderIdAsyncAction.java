/*
 * Asks the chain's orderIdRequester for an order id on a background thread and reports start and
 * end codes to the chain's orderListener. onError retries, with the retry count added as a "retry"
 * parameter. On success it stores a PurchaseResult and finishes the task. run passes the chain on
 * right away, without waiting for the order id.
 */
package com.lanrato.riversdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.order.DeliverPurchaseParams;
import com.lanrato.riversdk.request.RequestCallback;
import com.lanrato.riversdk.task.ActionTask;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步请求orderId接口
 */
public class GetOrderIdAsyncAction extends ActionTask<Object, PurchaseResult<PurchaseOrderInfo>> {
    public static final String TAG = "GetOrderIdAsyncAction";

    /**
     * Used in two checks. onError reports the final error when the counter equals 3, and
     * scheduleRetry stops once the counter is above 3.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * One counter per instance. The first attempt also counts. Nothing in this class resets it, so
     * a reused instance continues from the old count.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    public GetOrderIdAsyncAction(String taskName) {
        super(taskName);
    }

    /**
     * Used for the first request and for each retry. Trace: the counter goes 1, 2, 3, 4 over four
     * requests. The third error reports 20020 and still schedules a fourth request. After the
     * fourth error, retryWithMessage is called with the counter at 4, so scheduleRetry schedules
     * nothing.
     */
    private void scheduleRetry(final Context context, final DeliverPurchaseParams task, final PurchaseProductDetails productDetails, final Bundle orderParams) {
        if (retryCount.get() > MAX_RETRY_COUNT) {
            return;
        }
        // 重试次数++
        retryCount.getAndIncrement();
        TaskExecutor.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                requestOrderId(context, task, productDetails, orderParams);
            }
        });
    }

    private void requestOrderId(final Context context, final DeliverPurchaseParams task, final PurchaseProductDetails productDetails, Bundle orderParams) {
        // A context that is not an Activity is passed on as a null activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        task.orderIdRequester.requestOrderId(activity, task.purchaseInfo, productDetails, orderParams, new RequestCallback<PurchaseOrderInfo>() {
            // Failure and cancel end with 20021 right away. Neither retries nor calls
            // task.finished.
            @Override
            public void onFailure(int code, String message) {
                LogHelper.w(TAG, "getOrderIdAsync onFailure[" + productDetails.toString() + "] statusCode = " + code + " errorMsg = " + message);
                task.orderListener.getOrderIdEnd(20021, message, null);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "getOrderIdAsync onCancel");
                task.orderListener.getOrderIdEnd(20021, "CANCEL", null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                LogHelper.w(TAG, "getOrderIdAsync onError code=" + errorCode + " msg=" + errorMsg + " retryTime=" + retryCount);
                if (retryCount.get() == MAX_RETRY_COUNT) {
                    task.orderListener.getOrderIdEnd(20020, errorMsg, null);
                }
                // 调整ext内容
                retryWithMessage(context, task, productDetails, errorMsg);
            }

            @Override
            public void onSuccess(PurchaseOrderInfo record) {
                LogHelper.i(TAG, "getOrderIdAsync onSuccess orderInfo=" + StringUtils.toJson(record));
                task.orderListener.getOrderIdEnd(1, "SUCCESS", record);
                setPurchaseResult(new PurchaseResult<PurchaseOrderInfo>(1, 1, "SUCCESS", true, record));
                // Only success calls task.finished.
                task.finished(TAG, 1,1,"SUCCESS",null);
            }
        });
    }
    @Override
    public void run(Chain chain, Object target) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + StringUtils.toJson(target));
        // The chain must be a DeliverPurchaseParams, otherwise this cast throws
        // ClassCastException.
        DeliverPurchaseParams task = (DeliverPurchaseParams)chain;
        // New details built only from the purchase platform. The same object is sent to
        // getOrderIdStart and to every request attempt.
        PurchaseProductDetails productDetails = new PurchaseProductDetails(task.purchaseInfo.getPlatform());

        task.orderListener.getOrderIdStart(task.purchaseInfo,productDetails);
        // Catches only failures that happen while scheduling. Errors raised later inside the
        // background request do not pass through this block.
        try {
            scheduleRetry(task.getContext(), task, productDetails, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            task.orderListener.getOrderIdEnd(20021, e.toString(), null);
        }

        // Runs right after scheduling, so later chain steps start before the order id arrives.
        task.proceed(target);
    }

    private void retryWithMessage(final Context context, final DeliverPurchaseParams task, final PurchaseProductDetails productDetails, String errorMsg) {
        Bundle orderParams = new Bundle();
        // The retry value is the counter after the failed attempt, for example "1" after the first
        // error.
        orderParams.putString("retry", String.valueOf(retryCount.get()));
        scheduleRetry(context, task, productDetails, orderParams);
    }
}
