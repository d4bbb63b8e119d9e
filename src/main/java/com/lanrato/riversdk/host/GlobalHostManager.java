/*
 * Supplies the SDK's domain layer with fixed host data, the two-way mapping between integer
 * function codes and domain prefixes, and the rule for which request paths are allowed. It also
 * asks the server for a reserve domain through a signed POST sent via NetDispatcher. Most methods
 * return constants. requestReserveDomain reads package, version, game code, product id and secret
 * key from GlobalConfigHolder, so that holder must be filled before it is called. getDomainName
 * and getDomainFunction must stay inverse for the eight known codes, because getDomainPrefixes and
 * isAllowedPath both work in codes.
 */
package com.lanrato.riversdk.host;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.CryptoUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetDispatcher;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.data.annotation.TrackNetErrorEvent;
import com.lanrato.riversdk.url.BaseUrlManager;
import com.lanrato.riversdk.domain.DomainProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GlobalHostManager implements DomainProvider {

    private static final String TAG = "GlobalHostManager";

    /**
     * Path suffixes that are allowed on any domain. The static block fills the set once, and the
     * code shown only reads it afterwards.
     */
    private static final Set<String> whitelistPaths = new HashSet<>();

    static {
        whitelistPaths.add("center/servicePrivicy/service");
        whitelistPaths.add("center/servicePrivicy/privicy");
        whitelistPaths.add("login/dirLogin");
    }

    /**
     * A null or empty path is rejected first. The set lookup handles an exact match, and the loop
     * accepts any path that ends with an entry, so "api/v1/login/dirLogin" matches
     * "login/dirLogin".
     */
    private boolean isWhitelistedPath(String path) {
        if (path == null || path.isEmpty()) return false;
        if (whitelistPaths.contains(path)) return true;
        for (String whitelistedPath : whitelistPaths) {
            if (path.endsWith(whitelistedPath)) return true;
        }
        return false;
    }

    @Override
    public void registerHosts(Map<String, HostInfo> hosts, Set<String> registerExternalHosts) {
        // Writes into the caller's collections instead of returning new ones. Map.put replaces any
        // existing entry with the same host key, and the primary key must equal the value returned
        // by getPrimaryHost.
        hosts.put("primary-api.example", new HostInfo(9, "primary-api.example"));
        hosts.put("secondary-api.example", new HostInfo(6, "secondary-api.example"));
        registerExternalHosts.add("static-one.example");
        registerExternalHosts.add("static-two.example");
    }

    @Override
    public List<String> getDomainPrefixes() {
        // The list order is function 1, 7, 5, which gives "gpassport", "geventsapi", "gstore". An
        // unknown code would add "" here.
        List<String> prefixList = new ArrayList<>();
        prefixList.add(getDomainName(1));
        prefixList.add(getDomainName(7));
        prefixList.add(getDomainName(5));
        return prefixList;
    }

    /**
     * Inverse of getDomainName. An unknown prefix gives -1, and a null prefix throws
     * NullPointerException because Java cannot switch on a null String.
     */
    @Override
    public int getDomainFunction(String prefix) {
        switch (prefix) {
            case "gpassport":
                return 1;
            case "gsupport":
                return 2;
            case "gabres":
                return 3;
            case "gstore":
                return 5;
            case "gfbapps":
                return 4;
            case "geventsapi":
                return 7;
            case "gcollectdata":
                return 8;
            case "gcollect":
                return 11;
            default:
                return -1;
        }
    }

    @Override
    public boolean isAllowedPath(int function, String path) {
        // Function 3 ("gabres") accepts every path, including null. Every other function accepts
        // only whitelisted paths.
        return function == 3 || isWhitelistedPath(path);
    }

    @Override
    public void requestReserveDomain(String gameId, final JsonCallback<JSONObject> callback) {
        // The URL is built for function code 7 with gameId. The endpoint path is fixed.
        String reserveUrl = BaseUrlManager.getInstance().buildUrl(gameId, 7,
                "sdkInit/reserveDomain");

        String packageName = GlobalConfigHolder.getInstance().getPackageName();
        String versionName = GlobalConfigHolder.getInstance().getPackageVersion();
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = GlobalConfigHolder.getInstance().getGameCode();
        String productId = GlobalConfigHolder.getInstance().getConfig().getStringData("PRODUCTID");
        String secretKey = GlobalConfigHolder.getInstance().getConfig().getStringData("SECRETKEY");
        // The sign is a digest of packageName + gameCode + productId + timeStamp + versionName +
        // secretKey in exactly this order. Reordering or dropping a field changes the sign. A null
        // value is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(packageName);
        sb.append(gameCode);
        sb.append(productId);
        sb.append(timeStamp);
        sb.append(versionName);
        sb.append(secretKey);
        String checkSum =  CryptoUtil.digest(sb.toString());

        // The secret key is sent only inside the digest. The product id goes out under the
        // "gameId" key.
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameId", productId);
        bundle.putString("packageName", packageName);
        bundle.putString("packageVersion", versionName);
        bundle.putString("sign", checkSum);
        NetMessage message = NetMessage.obtain();
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        message.setUrl(reserveUrl);
        message.setMethod(NetMessage.METHOD_POST);
        message.setRequestType(4);
        message.setRequestEntity(requestEntity);

        // Wraps the caller's callback. The caller hears back only on a transport error or when
        // "result" is 1. A null response, or any other result, is only logged and the caller gets
        // no callback.
        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @TrackNetErrorEvent(eventName = "custom_net_error", key = "reserveDomain")
            @Override
            public void callbackError(String error) {
                RiverDataMonitor.getInstance().trackNetErrorEvent("custom_net_error",
                        "reserveDomain", "", error);
                LogHelper.e(TAG, "hostUpgrade callbackError:" + error);
                callback.callbackError(error);
            }

            @Override
            public void callbackSuccess(JSONObject jsonRes) {
                LogHelper.i(TAG, "hostUpgrade callbackSuccess result:" + StringUtils.toJson(jsonRes));
                if (jsonRes != null) {
                    // optInt gives 0 when "result" is missing, so a response without it counts as
                    // failed.
                    int result = jsonRes.optInt("result");
                    String msg = jsonRes.optString("msg");
                    if (result == 1) {
                        JSONObject data = jsonRes.optJSONObject("data");
                        LogHelper.i(TAG, "hostUpgrade callbackSuccess data:" + data);
                        // optJSONObject gives null when "data" is absent or not an object, so the
                        // caller may receive null on success.
                        callback.callbackSuccess(data);
                    } else {
                        LogHelper.w(TAG, "hostUpgrade callbackFailed msg:" + msg);
                    }
                }
            }
        };

        message.setCallback(jsonCallback);
        NetDispatcher.getInstance().dispatch(message);
    }

    @Override
    public String getTopLevelDomain() {
        // Top-level domain that goes with the prefixes from getDomainName.
        return "com";
    }

    /**
     * Unknown codes map to "". Codes 6, 9 and 10 have no prefix.
     */
    @Override
    public String getDomainName(int function) {
        switch (function){
            case 3:
                return "gabres";
            case 1:
                return "gpassport";
            case 4:
                return "gfbapps";
            case 7:
                return "geventsapi";
            case 5:
                return "gstore";
            case 2:
                return "gsupport";
            case 11:
                return "gcollect";
            case 8:
                return "gcollectdata";
            default:
                return "";
        }
    }

    @Override
    public String getPrimaryHost() {
        return "primary-api.example";
    }

    @Override
    public String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    /**
     * Constant product id. It is separate from the "PRODUCTID" config value that
     * requestReserveDomain signs and sends.
     */
    @Override
    public String getProductId() {
        return "sampleco";
    }
}
