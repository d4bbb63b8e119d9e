/*
 * Carries product ids and an item type to SqUtil.runRequireItemPrice on whichever thread runs it;
 * call SetItemType before run, or the type stays 0.
 */
package com.lansaren.kylin.riversdk;

import java.util.List;

/** Asks for the prices of a list of products of one item type, on the thread it is run on. */
public class RequireItemRunable implements Runnable {
    private final List<String> productIds;
    private int itemType;

    public RequireItemRunable(List<String> productIds) {
        this.productIds = productIds;
    }

    public void SetItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public void run() {
        SqUtil.runRequireItemPrice(productIds, itemType);
    }
}
