/*
 * Defines the callback contract for the deliver flow. An implementation resolves a purchase's
 * deliver status from the store purchases to consume. It later receives the result along with the
 * parameters used and the purchases that were sent. The source-retained DeliverStatus constants
 * name three states: not sent, sent and confirmed.
 */
package com.lanrato.riversdk.purchasecallback;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.order.DeliverPurchaseParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface PurchaseDeliverCallback {

    /**
     * 补单流程的各种状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DeliverStatus {
        /**
         * 未发送
         */
        int STATUS_NOT_SENT = 0;

        /**
         * 已发送
         */
        int STATUS_SENT = 1;

        /**
         * 已确认收货
         */
        int STATUS_CONFIRMED = 2;
    }

    /**
     * 处理补单
     */
    int resolveDeliverStatus(PurchaseInfo purchaseInfo, List<StorePurchaseData> consumePurchases);

    /**
     * 补单结果回调
     */
    void onDeliverResult(int purchaseStatus, DeliverPurchaseParams deliverParams, List<StorePurchaseData> sendedPurchases);

}
