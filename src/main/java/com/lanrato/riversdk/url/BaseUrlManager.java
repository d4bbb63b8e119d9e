/*
 * Turns a function code into a URL and keeps the API hosts those URLs are built on. Hosts come
 * from three sources, and all are merged into apiHosts by host name and saved through
 * HostDRSpStorage: the saved entries (loadHosts), the provider's own table (setHostProvider, which
 * only adds names not yet known, so saved or server priorities win) and the server's
 * reserve-domain answer (applyReserveHosts). After each merge, currentHost is re-chosen only when
 * it is missing, and then it becomes the highest-priority host. recordRequest rotates currentHost
 * after repeated failures. Like setHostProvider, it tells the listeners outside the lock.
 */
package com.lanrato.riversdk.url;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.core.net.host.dr.model.HostRequestRecord;
import com.lanrato.riversdk.domain.DomainProvider;
import com.lanrato.riversdk.host.GlobalHostManager;
import com.lanrato.riversdk.hostdr.HostDRSpStorage;
import com.lanrato.riversdk.hostdr.HostSwitchTracker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the SDK's URLs. A function code maps to a subdomain prefix through the DomainProvider; the
 * URL is https://prefix.domain/path, where the domain is the current API host for the provider's
 * DR prefixes and the brand host (RiverSDK.SLD + RiverSDK.TLD) for the rest. The API host changes
 * after repeated failed requests (recordRequest) or when the server names reserve hosts.
 * <p>
 * When the application meta-data RiverSDK.BaseUrl is set, every function's path goes to that base
 * instead. Until setHostProvider runs, GlobalHostManager's table and the config's SLD/TLD are used.
 */
public class BaseUrlManager {

    private static final String TAG = "BaseUrlManager";

    /**
     * Application meta-data naming one base URL for every function.
     */
    public static final String KEY_BASE_URL = "RiverSDK.BaseUrl";

    /**
     * Read from the config only while no provider is installed; after that the values given to
     * setHostProvider are used.
     */
    private static final String KEY_SLD = "RiverSDK.SLD";
    private static final String KEY_TLD = "RiverSDK.TLD";

    private static final String HTTPS_PREFIX = "https://";
    private static final String SCHEME_SEPARATOR = "://";

    /**
     * Failed requests in a row to the current API host after which the next host is used.
     */
    private static final int MAX_FAILED_COUNT = 3;

    /**
     * Told the base URL once hosts are set up and again after every host change.
     */
    public interface OnHostChangeListener {
        void onHostChanged(String baseUrl);
    }

    /**
     * Read without the lock in getInstance; volatile makes the fully built instance visible to
     * threads that skip the synchronized block.
     */
    private static volatile BaseUrlManager instance;

    /**
     * Used by provider() until setHostProvider installs hostProvider, so URLs can be built before
     * setup.
     */
    private final DomainProvider defaultProvider = new GlobalHostManager();
    private final HostDRSpStorage storage = new HostDRSpStorage();
    /**
     * Copy-on-write so notifyListeners can iterate while another thread adds a listener; listeners
     * are always called outside the lock.
     */
    private final List<OnHostChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile because addListener and provider() read it without holding the lock; non-null means
     * setHostProvider has run.
     */
    private volatile DomainProvider hostProvider;
    private String sld = "";
    /**
     * Never null after setHostProvider, which turns a null sld or tld into an empty string.
     */
    private String tld = "";
    private String storedBrandHost = "";
    /**
     * Keyed by host name and guarded by this; a higher priority sorts earlier in sortedHosts.
     */
    private final Map<String, HostInfo> apiHosts = new HashMap<>();
    /**
     * Hosts that resolveUrl leaves untouched; entries are only ever added.
     */
    private final Set<String> externalHosts = new HashSet<>();
    /**
     * Null until some host is known; currentApiHost then falls back to the provider's primary
     * host.
     */
    private String currentHost;
    /**
     * Failures in a row to the current host; set to 0 by a success, a switch and setHostProvider.
     */
    private int failedCount;

    private BaseUrlManager() {
    }

    public static BaseUrlManager getInstance() {
        if (instance == null) {
            synchronized (BaseUrlManager.class) {
                if (instance == null) {
                    instance = new BaseUrlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the API hosts and brand host saved by earlier runs.
     */
    public synchronized void loadHosts() {
        // Saved entries replace in-memory ones of the same name, so a saved priority wins.
        apiHosts.putAll(storage.getApiHosts());
        storedBrandHost = storage.getBrandHost();
        // The current host is kept while it is still a known host; otherwise the highest-priority
        // one is chosen, or null when there is none.
        if (currentHost == null || !apiHosts.containsKey(currentHost)) {
            currentHost = topHost();
        }
        LogHelper.i(TAG, "loadHosts hosts=" + apiHosts.values() + " brand=" + storedBrandHost + " current=" + currentHost);
    }

    /**
     * Installs the provider, registers its hosts, tells the listeners and asks the server for
     * reserve hosts.
     */
    public void setHostProvider(DomainProvider provider, String sld, String tld) {
        Map<String, HostInfo> hosts = new HashMap<>();
        Set<String> external = new HashSet<>();
        // Filled before the lock is taken, so the provider's code never runs while this is held.
        provider.registerHosts(hosts, external);
        synchronized (this) {
            this.hostProvider = provider;
            this.sld = sld == null ? "" : sld;
            this.tld = tld == null ? "" : tld;
            for (HostInfo info : hosts.values()) {
                // Only unknown names are added, so a priority already loaded from storage or
                // received from the server is not reset to the provider's value.
                if (!apiHosts.containsKey(info.getHost())) {
                    apiHosts.put(info.getHost(), info);
                }
            }
            externalHosts.addAll(external);
            // Without an sld the saved brand host stays as it was, so brandHost can still fall
            // back to it.
            if (!this.sld.isEmpty()) {
                storage.saveBrandHost(brandHost());
            }
            storage.saveApiHosts(apiHosts.values());
            if (currentHost == null || !apiHosts.containsKey(currentHost)) {
                currentHost = topHost();
            }
            // The count belonged to whatever host was current before, and that host may have
            // changed here.
            failedCount = 0;
            LogHelper.i(TAG, "setHostProvider sld=" + this.sld + " tld=" + this.tld + " hosts=" + apiHosts.values()
                    + " current=" + currentHost);
        }
        // Called outside the synchronized block so listener code does not run under the lock.
        notifyListeners();
        // A successful answer merges the reserve hosts through applyReserveHosts; a failure is
        // only logged and the hosts stay as they are.
        provider.requestReserveDomain(provider.getProductId(), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                applyReserveHosts(data);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "reserveDomain failed: " + msg);
            }
        });
    }

    /**
     * Adds the listener and, when hosts are already set up, tells it the base URL at once.
     */
    public void addListener(OnHostChangeListener listener) {
        listeners.add(listener);
        // Before setup, a new listener hears nothing until setHostProvider calls notifyListeners.
        if (hostProvider != null) {
            listener.onHostChanged(getBaseUrl());
        }
    }

    /**
     * @return base URL of the function followed by path (a leading "/" of path is dropped)
     */
    public String getUrl(int function, String path) {
        return getBaseUrl(function) + trimLeadingSlash(path);
    }

    /**
     * @return base URL of the current API host, ending in "/"
     */
    public String getBaseUrl() {
        // Whenever the configured base is set, it wins and hosts and functions are ignored.
        String configured = configuredBaseUrl();
        if (configured != null) {
            return configured;
        }
        return HTTPS_PREFIX + currentApiHost() + "/";
    }

    /**
     * @return base URL of the function, ending in "/"
     */
    public String getBaseUrl(int function) {
        String configured = configuredBaseUrl();
        if (configured != null) {
            return configured;
        }
        DomainProvider provider = provider();
        String prefix = provider.getDomainName(function);
        String domain = provider.getDomainPrefixes().contains(prefix) ? currentApiHost() : brandHost();
        // An empty prefix means the bare domain, with no leading dot.
        if (prefix.isEmpty()) {
            return HTTPS_PREFIX + domain + "/";
        }
        return HTTPS_PREFIX + prefix + "." + domain + "/";
    }

    /**
     * Same as getUrl, with gameId added as a query parameter; the host is the brand host, so the
     * request does not depend on the API hosts.
     */
    public String buildUrl(String gameId, int function, String path) {
        String configured = configuredBaseUrl();
        String base;
        if (configured != null) {
            base = configured;
        } else {
            String prefix = provider().getDomainName(function);
            // Always the brand host, even for DR prefixes, so a host switch never changes these
            // URLs.
            base = HTTPS_PREFIX + (prefix.isEmpty() ? "" : prefix + ".") + brandHost() + "/";
        }
        String url = base + trimLeadingSlash(path);
        // gameId is appended as given: with path x?a=1 the result ends x?a=1&gameId=g, and with
        // path x it ends x?gameId=g.
        return url + (url.contains("?") ? "&" : "?") + "gameId=" + gameId;
    }

    /**
     * Moves a URL on one of the SDK's own domains to the current base of its function, when the
     * provider allows that path. A relative URL is taken as a path under function 3. Other URLs are
     * returned unchanged.
     */
    public String resolveUrl(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf(SCHEME_SEPARATOR);
        // Without a scheme separator, text with a colon (as in mailto:) is left alone and anything
        // else is taken as a path under function 3.
        if (schemeEnd < 0) {
            return url.contains(":") ? url : getUrl(3, url);
        }
        int hostStart = schemeEnd + SCHEME_SEPARATOR.length();
        int hostEnd = url.indexOf('/', hostStart);
        String host = hostEnd < 0 ? url.substring(hostStart) : url.substring(hostStart, hostEnd);
        String rest = hostEnd < 0 ? "" : url.substring(hostEnd + 1);
        int dot = host.indexOf('.');
        // No dot, or a dot at the start, leaves no prefix label to look up. A host with a port
        // keeps the port in its domain part, which then matches no own domain, so such a URL comes
        // back unchanged.
        if (dot <= 0 || isExternalHost(host)) {
            return url;
        }
        DomainProvider provider = provider();
        // Only the first label is split off, so a.b.old.com looks up a and checks b.old.com as the
        // domain; -1 means the label belongs to no function.
        int function = provider.getDomainFunction(host.substring(0, dot));
        if (function == -1 || !isOwnDomain(host.substring(dot + 1))) {
            return url;
        }
        String path = rest;
        // Query and fragment are cut off only for the path check; rest keeps them for the result.
        int end = firstIndexOf(path, '?', '#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        if (!provider.isAllowedPath(function, path)) {
            return url;
        }
        // The result always uses https and the function's current base, whatever scheme the input
        // had.
        String resolved = getBaseUrl(function) + rest;
        LogHelper.d(TAG, "resolveUrl " + url + " -> " + resolved);
        return resolved;
    }

    /**
     * Counts failed requests to the current API host; after MAX_FAILED_COUNT failures in a row the
     * next host by priority becomes current. A success resets the count. Requests to other hosts
     * are not counted.
     */
    public void recordRequest(HostRequestRecord record) {
        String failedHost;
        String nextHost;
        int count;
        synchronized (this) {
            String current = currentApiHost();
            String host = record.getHost();
            // A request counts when its host is the current host or a subdomain of it, e.g.
            // pay.h1.com while h1.com is current. Requests elsewhere neither add to the count nor
            // reset it.
            if (host == null || !(host.equals(current) || host.endsWith("." + current))) {
                return;
            }
            if (record.isSuccess()) {
                failedCount = 0;
                return;
            }
            failedCount++;
            LogHelper.w(TAG, "request failed " + record + " failedCount=" + failedCount);
            // The first two failures in a row only count; the third reaches MAX_FAILED_COUNT and
            // switches.
            if (failedCount < MAX_FAILED_COUNT) {
                return;
            }
            count = failedCount;
            // Reset before the next host is chosen, so when there is no other host the next three
            // failures try again from zero.
            failedCount = 0;
            nextHost = nextHost(current);
            if (nextHost == null) {
                return;
            }
            failedHost = current;
            currentHost = nextHost;
            LogHelper.w(TAG, "switch host " + failedHost + " -> " + nextHost);
        }
        // Tracking and listeners run after the lock is released.
        HostSwitchTracker.trackRequestFailedSwitch(failedHost, nextHost, count);
        notifyListeners();
    }

    /**
     * Reserve-domain data: {"hosts": {"host": priority, ...}}. New hosts and changed priorities are
     * kept and saved.
     */
    private void applyReserveHosts(JSONObject data) {
        // Missing data, a missing hosts key or a value that is not an object all end here with
        // nothing changed.
        JSONObject hosts = data == null ? null : data.optJSONObject("hosts");
        if (hosts == null) {
            return;
        }
        List<HostInfo> updated = new ArrayList<>();
        synchronized (this) {
            Iterator<String> keys = hosts.keys();
            while (keys.hasNext()) {
                String host = keys.next();
                // A value that is not a number gives priority 0.
                int priority = hosts.optInt(host);
                HostInfo old = apiHosts.get(host);
                // Empty names and unchanged priorities are skipped, so only real changes are saved
                // and tracked.
                if (host.isEmpty() || (old != null && old.getHostPriority() == priority)) {
                    continue;
                }
                HostInfo info = new HostInfo(priority, host);
                apiHosts.put(host, info);
                updated.add(info);
            }
            if (updated.isEmpty()) {
                return;
            }
            storage.saveApiHosts(apiHosts.values());
            // A new higher priority does not move an existing current host; that host becomes
            // current only once the old one is gone.
            if (currentHost == null || !apiHosts.containsKey(currentHost)) {
                currentHost = topHost();
            }
            LogHelper.i(TAG, "reserve hosts " + updated + " current=" + currentHost);
        }
        // One tracking event per new or re-prioritised host, sent outside the lock.
        for (HostInfo info : updated) {
            HostSwitchTracker.trackHostUpdate(info.getHostPriority(), info.getHost());
        }
    }

    private void notifyListeners() {
        // Computed once so every listener gets the same value.
        String baseUrl = getBaseUrl();
        for (OnHostChangeListener listener : listeners) {
            listener.onHostChanged(baseUrl);
        }
    }

    private DomainProvider provider() {
        DomainProvider provider = hostProvider;
        return provider != null ? provider : defaultProvider;
    }

    private String configuredBaseUrl() {
        String baseUrl = GlobalConfigHolder.getInstance().getConfig().getStringData(KEY_BASE_URL, "");
        if (baseUrl == null || baseUrl.isEmpty()) {
            return null;
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    private synchronized String currentApiHost() {
        return currentHost != null ? currentHost : provider().getPrimaryHost();
    }

    /**
     * sld.tld (the provider's top-level domain when tld is empty); before setHostProvider the
     * config's values, then the saved brand host, then the provider's primary host.
     */
    private synchronized String brandHost() {
        String secondLevel = sld;
        String topLevel = tld;
        // Before setup, the config's SLD and TLD are read on each call.
        if (hostProvider == null) {
            secondLevel = GlobalConfigHolder.getInstance().getConfig().getStringData(KEY_SLD, "");
            topLevel = GlobalConfigHolder.getInstance().getConfig().getStringData(KEY_TLD, "");
        }
        if (secondLevel != null && !secondLevel.isEmpty()) {
            // sld brand with tld net gives brand.net; with an empty tld the provider's top-level
            // domain is used.
            return secondLevel + "." + (topLevel == null || topLevel.isEmpty() ? provider().getTopLevelDomain() : topLevel);
        }
        // The brand host saved by an earlier setHostProvider and read back in loadHosts.
        if (storedBrandHost != null && !storedBrandHost.isEmpty()) {
            return storedBrandHost;
        }
        return provider().getPrimaryHost();
    }

    private synchronized boolean isOwnDomain(String domain) {
        // The part after the first label must be the brand host, a known API host or the
        // provider's primary host.
        return domain.equals(brandHost()) || apiHosts.containsKey(domain)
                || domain.equals(provider().getPrimaryHost());
    }

    private synchronized boolean isExternalHost(String host) {
        return externalHosts.contains(host);
    }

    private List<HostInfo> sortedHosts() {
        // A copy, so sorting leaves the map alone; the sort is stable, but equal priorities arrive
        // in the map's unspecified order.
        List<HostInfo> hosts = new ArrayList<>(apiHosts.values());
        Collections.sort(hosts, new Comparator<HostInfo>() {
            @Override
            public int compare(HostInfo a, HostInfo b) {
                return Integer.compare(b.getHostPriority(), a.getHostPriority());
            }
        });
        return hosts;
    }

    private String topHost() {
        List<HostInfo> hosts = sortedHosts();
        // Null when there are no hosts, which leaves currentApiHost to fall back to the primary
        // host.
        return hosts.isEmpty() ? null : hosts.get(0).getHost();
    }

    /**
     * The host after current in priority order, wrapping round; null when there is no other host.
     */
    private String nextHost(String current) {
        List<HostInfo> hosts = sortedHosts();
        // Stays -1 when current is not listed, so the scan below starts at the top host.
        int index = -1;
        for (int i = 0; i < hosts.size(); i++) {
            if (hosts.get(i).getHost().equals(current)) {
                index = i;
                break;
            }
        }
        // With hosts sorted as a(9), b(5), c(1): current b gives c, current c wraps to a, an
        // unlisted current gives a, and a single host equal to current gives null.
        for (int i = 1; i <= hosts.size(); i++) {
            String host = hosts.get((index + i + hosts.size()) % hosts.size()).getHost();
            if (!host.equals(current)) {
                return host;
            }
        }
        return null;
    }

    private static String trimLeadingSlash(String path) {
        // Null becomes empty, so the URL is just the base.
        if (path == null) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static int firstIndexOf(String text, char a, char b) {
        // Index of whichever of the two characters comes first, or -1 when neither occurs; for
        // a?b#c the result is 1.
        int ia = text.indexOf(a);
        int ib = text.indexOf(b);
        if (ia < 0) {
            return ib;
        }
        return ib < 0 ? ia : Math.min(ia, ib);
    }
}
