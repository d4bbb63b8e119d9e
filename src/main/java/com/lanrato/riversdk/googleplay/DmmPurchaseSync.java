/*
 * Adds nothing to PurchaseSyncBase; GooglePlayPurchaseFactory returns it for Platform.DMM.
 */
package com.lanrato.riversdk.googleplay;

import com.lanrato.riversdk.global.purchase.manager.sync.PurchaseSyncBase;

public class DmmPurchaseSync extends PurchaseSyncBase {
}
