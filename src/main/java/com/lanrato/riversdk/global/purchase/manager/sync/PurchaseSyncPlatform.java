package com.lanrato.riversdk.global.purchase.manager.sync;

/**
 * Sync-mode requests of a platform store with its own submit and callback paths; the paths are
 * chosen by platform in PurchaseSyncBase, so this adds nothing.
 */
public class PurchaseSyncPlatform extends PurchaseSyncBase {
}
