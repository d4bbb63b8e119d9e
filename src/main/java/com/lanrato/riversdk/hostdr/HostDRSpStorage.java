/*
 * Stores host settings in one named preference store through PrefsHelper, and every PrefStore
 * getter and setter is bound to that store name. On top of these, it saves the API host list as a
 * single comma-separated string of host-priority pairs and reads it back into a map keyed by host.
 * It also keeps a single brand host string. The host helper methods use the SDK application
 * context rather than a caller's context.
 */
package com.lanrato.riversdk.hostdr;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.PrefStore;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class HostDRSpStorage implements PrefStore {

    public static final String TAG = "HostDRSP";

    private static final String STORAGE_NAME = "RIVERSDK_HOSTDR_SP_STORAGE";

    /**
     * Context used by the host helper methods below. It comes from RiverSDKApplicationProxy rather
     * than from a parameter.
     */
    private Context getContext() {
        return RiverSDKApplicationProxy.getContext();
    }

    @Override
    public boolean getBool(Context context, String key, boolean def) {
        return PrefsHelper.get(context, STORAGE_NAME, key, def);
    }

    @Override
    public int getInt(Context context, String key, int def) {
        return PrefsHelper.get(context, STORAGE_NAME, key, def);
    }

    @Override
    public long getLong(Context context, String key, long def) {
        return PrefsHelper.get(context, STORAGE_NAME, key, def);
    }

    @Override
    public String getString(Context context, String key, String def) {
        return PrefsHelper.get(context, STORAGE_NAME, key, def);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefsHelper.put(context, STORAGE_NAME, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle value) {
        PrefsHelper.put(context, STORAGE_NAME, value);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefsHelper.put(context, STORAGE_NAME, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefsHelper.put(context, STORAGE_NAME, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefsHelper.put(context, STORAGE_NAME, key, value);
    }


    /**
     * A null or empty collection leaves the stored value untouched. Each host becomes
     * "host-priority,", so a.com with priority 1 and b.com with priority 2 are stored as
     * "a.com-1,b.com-2,". The new string replaces the previous list entirely.
     */
    public void saveApiHosts(Collection<HostInfo> hosts) {
        if (hosts == null || hosts.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (HostInfo info : hosts) {
            sb.append(info.getHost()).append("-").append(info.getHostPriority()).append(",");
        }
        LogHelper.i(TAG, "saveApiHost sb:" + sb.toString());
        setString(getContext(), "PREF_API_HOSTS", sb.toString());
    }

    /**
     * Empty or null hosts are ignored, so the last non-empty brand host stays stored.
     */
    public void saveBrandHost(String host) {
        if (StringUtils.isNotEmpty(host)) {
            LogHelper.i(TAG, "saveBrandHost host:" + host);
            setString(getContext(), "PREF_BRAND_HOST", host);
        }
    }

    /**
     * Returns an empty string when no brand host has been saved.
     */
    public String getBrandHost() {
        return getString(getContext(), "PREF_BRAND_HOST", "");
    }

    /**
     * Rebuilds the map written by saveApiHosts; a missing or empty value yields an empty map. A
     * later duplicate of a host replaces the earlier one.
     */
    public Map<String, HostInfo> getApiHosts() {
        String hosts = getString(getContext(), "PREF_API_HOSTS", "");
        LogHelper.i(TAG, "getApiHosts hosts:"+hosts);
        Map<String, HostInfo> map = new ArrayMap<>();
        if (StringUtils.isEmpty(hosts)) {
            return map;
        }
        // String.split drops the trailing empty element left by the final comma, so
        // "a.com-1,b.com-2," yields two entries.
        String[] entries = hosts.split(",");
        if (entries.length == 0) {
            return map;
        }
        for (String entry : entries) {
            LogHelper.i(TAG, "getApiHosts strs:"+ Arrays.toString(entries));
            if (StringUtils.isEmpty(entry)) continue;
            // "a.com-1" splits into ["a.com", "1"] and becomes HostInfo(1, "a.com") keyed by
            // "a.com". Only entries that split into exactly two parts are kept, so a host that
            // itself contains "-" is skipped. A non-numeric priority makes parseInt throw, and
            // that entry is skipped silently.
            String[] hostInfo = entry.split("-");
            if (hostInfo.length == 2) {
                try {
                    LogHelper.i(TAG, "getApiHosts hostInfo:"+ Arrays.toString(hostInfo));
                    map.put(hostInfo[0], new HostInfo(Integer.parseInt(hostInfo[1]), hostInfo[0]));
                } catch (Exception ignored) {
                }
            }
        }
        return map;
    }
}
