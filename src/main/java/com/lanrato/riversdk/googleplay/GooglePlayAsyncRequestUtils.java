/*
 * Builds the request parameters and URLs for the asynchronous deliver and submit endpoints. Each
 * parameter method starts from the parent's map and adds fields. Deliver requests carry a
 * timestamp and a signature over the store purchase data. Both request kinds carry the SDK order
 * id, taken from the purchase's trans id.
 */
package com.lanrato.riversdk.googleplay;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.manager.sync.DeliverSyncRequest;
import com.lanrato.riversdk.url.BaseUrlManager;

import java.util.Map;

/**
 * 异步模式的服务器请求处理工具类
 */
public class GooglePlayAsyncRequestUtils extends DeliverSyncRequest {

    /**
     * 获取补单请求参数
     */
    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extension) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo
                + " purchaseData=" + storePurchaseData + " ext=" + extension);
        // The parent map is extended in place, so the keys put below replace any parent entries
        // with the same name.
        Map<String, String> deliverParams = super.getDeliverParams(purchaseInfo, storePurchaseData, extension);

        String secretKey = GlobalConfigHolder.getInstance().getPrefStore().getStringData("SECRETKEY");
        String timeStamp = ActivityUtils.getTimeStamp();
        // extension must be non-null, and GooglePlayPurchaseManager.buildDeliverParams fills these
        // keys; a missing key gives null, which concatenation turns into the text "null" inside
        // the signed string.
        String localCurrency = extension.getString("localCurrency");
        String localMoney = extension.getString("localMoney");
        // The signed string joins, in this order, secret key, original purchase data, signature,
        // developer payload, money, currency and timestamp; changing the order or any field
        // changes the sign.
        String sign = CryptoUtil.encrypt(secretKey + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload()
                + localMoney + localCurrency + timeStamp);
        // The timestamp sent is the same value folded into the sign, so both must come from the
        // single call above.
        deliverParams.put("timeStamp", timeStamp);
        deliverParams.put("sign", sign);
        deliverParams.put("sdkOrderId", purchaseInfo.getTransId());
        return deliverParams;
    }

    @Override
    public String getDeliverURL(Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // The platform is only logged; every platform gets the same callbackAsync path.
        return BaseUrlManager.getInstance().getUrl(5, "google_play/callbackAsync");
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extension) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails + " ext=" + extension);
        Map<String, String> submitParams = super.getSubmitParams(purchaseInfo, productDetails, extension);
        submitParams.put("sdkOrderId", purchaseInfo.getTransId());
        return submitParams;
    }

    @Override
    public String getSubmitURL(Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // As with the deliver URL, the platform argument does not change the result.
        return BaseUrlManager.getInstance().getUrl(5, "google_play/submitAsync");
    }

}
