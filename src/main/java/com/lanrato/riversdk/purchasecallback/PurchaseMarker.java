/*
 * An empty class with no fields or methods, so it holds no state.
 */
package com.lanrato.riversdk.purchasecallback;

public class PurchaseMarker {
}
