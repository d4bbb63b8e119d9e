/*
 * Builds event maps for host switching and host updates, and sends each to RiverDataMonitor under
 * "custom_sdk_statistics" with the label "host". Every event records its kind in the "name" field.
 * The other fields use the main, spare and open keys defined here. All methods are static and keep
 * no state.
 */
package com.lanrato.riversdk.hostdr;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于各种 HostDR 事件的数据收集
 */
public class HostSwitchTracker {

    private static final String MAIN_KEY = "main";
    private static final String SPARE_KEY = "spare";
    private static final String OPEN_KEY = "open";

    private static final String PING_SWITCH_EVENT = "pingThenSwitchHost";
    private static final String REQUEST_FAILED_SWITCH_EVENT = "requestFailedThenSwitchHost";
    private static final String UPDATE_HOST_EVENT = "updateHost";

    /**
     * The spare field lists backup hosts joined by commas, skipping empty ones and the chosen host
     * itself. For chosen host a.com and backups [a.com, b.com, "", c.com] it becomes
     * "b.com,c.com". It is an empty string when nothing remains.
     */
    public static void trackPingSwitch(String aviableHost, Collection<String> backupHosts) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", PING_SWITCH_EVENT);
        data.put(MAIN_KEY, aviableHost);
        StringBuilder sb = new StringBuilder();
        if (backupHosts != null && backupHosts.size() > 0) {
            for (String backup : backupHosts) {
                if (StringUtils.isEmpty(backup) || backup.equals(aviableHost)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(backup);
            }
        }
        data.put(SPARE_KEY, sb.toString());
        RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_statistics", "host", data);
    }

    /**
     * Records the host being left, the host switched to, and the failure count under the
     * "faileldCount" key.
     */
    public static void trackRequestFailedSwitch(String mainHost, String swithedHost, int faildCount) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", REQUEST_FAILED_SWITCH_EVENT);
        data.put(MAIN_KEY, mainHost);
        data.put(SPARE_KEY, swithedHost);
        data.put("faileldCount", faildCount);
        RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_statistics", "host", data);
    }

    /**
     * Maps type to the event's type field: -1 becomes "open", 9 becomes "main", and any other
     * value, for example 3, becomes "spare".
     */
    public static void trackHostUpdate(int type, String host) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", UPDATE_HOST_EVENT);
        switch (type) {
            case -1:
                data.put("type", OPEN_KEY);
                break;
            case 9:
                data.put("type", MAIN_KEY);
                break;
            default:
                data.put("type", SPARE_KEY);
                break;
        }
        data.put("host", host);
        RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_statistics", "host", data);
    }

}
