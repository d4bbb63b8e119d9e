/*
 * Persists pending purchase orders as Gson JSON in a private SharedPreferences file, keyed by SDK
 * order id. init must run before any other call, because the other methods dereference
 * preferences. saveOrder writes, getOrder reads back, and removeOrder deletes once the order is
 * delivered.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseOrderInfo;

/**
 * Keeps the orders not yet delivered in SharedPreferences, one JSON entry per SDK order id, so an
 * order paid in the store can still be delivered after a restart.
 */
public class PurchaseDaoBase {
    private static final String TAG = "PurchaseDaoBase";
    private static final String SP_NAME = "RIVERSDK_PURCHASE_ORDERS";

    private final Gson gson = new Gson();
    private SharedPreferences preferences;

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveOrder(PurchaseOrderInfo orderInfo) {
        // Saving again under the same SDK order id overwrites the earlier entry. apply writes to
        // disk asynchronously.
        preferences.edit().putString(orderInfo.getSdkOrderId(), gson.toJson(orderInfo)).apply();
    }

    /** The stored order with this SDK order id, or null when there is none. */
    public PurchaseOrderInfo getOrder(String sdkOrderId) {
        if (sdkOrderId == null) {
            return null;
        }
        String json = preferences.getString(sdkOrderId, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, PurchaseOrderInfo.class);
        } catch (RuntimeException e) {
            LogHelper.w(TAG, "unreadable order " + sdkOrderId + ": " + e);
            return null;
        }
    }

    public void removeOrder(String sdkOrderId) {
        preferences.edit().remove(sdkOrderId).apply();
    }
}
