/*
 * Carries one purchase through an ordered list of ActionTask steps. Steps are added with addTask
 * before the run; each proceed call hands the next step this chain and a target, and a step moves
 * the chain on by calling proceed. The requester and listener are public fields that steps read
 * from the chain, and any step may end the work through finished.
 */
package com.lanrato.riversdk.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.request.RequestCallback;
import com.lanrato.riversdk.task.ActionTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain of one purchase: what is bought, who asks the server for the order id, who hears
 * about it, and the steps that run in turn. A step ends the chain's work with finished.
 */
public class DeliverPurchaseParams implements ActionTask.Chain {
    private static final String TAG = "DeliverPurchaseParams";

    /**
     * Asks the server for the order id of a purchase.
     */
    public interface OrderIdRequester {
        void requestOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle params, RequestCallback<PurchaseOrderInfo> callback);
    }

    /**
     * Hears when the order id request starts and how it ends (code 1 with the order on success).
     */
    public interface OrderListener {
        void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

        void getOrderIdEnd(int code, String msg, PurchaseOrderInfo orderInfo);
    }

    public PurchaseInfo purchaseInfo;
    public OrderIdRequester orderIdRequester;
    public OrderListener orderListener;

    private final Context context;
    private final List<ActionTask<Object, ?>> tasks = new ArrayList<>();
    /**
     * Index of the next step to run; read and advanced only under the chain's lock.
     */
    private int nextTask;
    private volatile PurchaseResult<Bundle> result;

    public DeliverPurchaseParams(Context context, PurchaseInfo purchaseInfo) {
        this.context = context;
        this.purchaseInfo = purchaseInfo;
    }

    public Context getContext() {
        return context;
    }

    public DeliverPurchaseParams addTask(ActionTask<Object, ?> task) {
        tasks.add(task);
        return this;
    }

    @Override
    public void proceed(Object target) {
        ActionTask<Object, ?> task;
        // Taking the step and advancing the index under one lock means two concurrent proceed
        // calls never get the same step.
        synchronized (this) {
            if (nextTask >= tasks.size()) {
                // Past the last step proceed does nothing, so an extra call after the final step
                // is ignored.
                return;
            }
            task = tasks.get(nextTask++);
        }
        // The step runs outside the lock, so no step code runs while it is held; with three steps,
        // successive calls run indices 0, 1, 2 and a fourth returns.
        task.run(this, target);
    }

    /**
     * Records how the chain's work ended, as reported by the step named tag.
     */
    public void finished(String tag, int code, int status, String msg, Bundle extra) {
        LogHelper.i(TAG, "finished by " + tag + " code=" + code + " status=" + status + " msg=" + msg);
        // Success comes from code alone: code 1 marks the result successful whatever status holds,
        // and a later call replaces an earlier result.
        result = new PurchaseResult<>(code, status, msg, code == 1, extra);
    }
}
