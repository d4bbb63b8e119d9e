/*
 * Purchase-delivery action whose request parameters are the order id and the local price and
 * currency of the order set through setOrderInfo.
 */
package com.lanrato.riversdk.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.task.BaseAction;

public class DeliverAsyncAction extends BaseAction {
    public static final String TAG = "DeliverAsyncAction";

    private PurchaseOrderInfo orderInfo;
    public DeliverAsyncAction(String actionName) {
        super(actionName);
    }

    @Override
    protected Bundle buildParams() {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderInfo == null ? "" : orderInfo.getOrderId());
        PurchaseProductDetails details = orderInfo == null ? null : orderInfo.getProductDetails();
        bundle.putString("localMoney", details == null ? "" : details.getPriceMicros());
        bundle.putString("localCurrency", details == null ? "" : details.getCurrencyCode());
        return bundle;
    }

    public void setOrderInfo(PurchaseOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
