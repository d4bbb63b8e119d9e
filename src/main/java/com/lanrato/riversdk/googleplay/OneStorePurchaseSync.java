package com.lanrato.riversdk.googleplay;

import com.lanrato.riversdk.global.purchase.manager.sync.PurchaseSyncPlatform;

/**
 * android one store同步模式处理类
 */

public class OneStorePurchaseSync extends PurchaseSyncPlatform {
}
