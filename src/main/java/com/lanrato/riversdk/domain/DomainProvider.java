/*
 * Contract that one publishing region implements to feed BaseUrlManager. getDomainFunction and
 * getDomainName map in opposite directions, from subdomain prefix to function code and from
 * function code to prefix. registerHosts fills the collections the caller passes in rather than
 * returning new ones, and requestReserveDomain answers later through its JsonCallback instead of
 * returning a value.
 */
package com.lanrato.riversdk.domain;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies BaseUrlManager with the function-code/prefix table, the API hosts and the reserve-domain
 * request of one publishing region.
 */
public interface DomainProvider {

    /**
     * Puts the API hosts (keyed by host) into hosts and the hosts that are not SDK API hosts into
     * externalHosts.
     */
    void registerHosts(Map<String, HostInfo> hosts, Set<String> externalHosts);

    /**
     * Prefixes whose requests go to the current API host, so they follow host switches.
     */
    List<String> getDomainPrefixes();

    /**
     * Function code of a subdomain prefix, -1 when unknown.
     */
    int getDomainFunction(String prefix);

    /**
     * Whether a URL of this function and path may be moved to the current host by resolveUrl.
     */
    boolean isAllowedPath(int function, String path);

    /**
     * Asks the server for reserve domains; the callback gets the reply's data object.
     */
    void requestReserveDomain(String gameId, JsonCallback<JSONObject> callback);

    String getTopLevelDomain();

    /**
     * Subdomain prefix of a function code, "" when unknown.
     */
    String getDomainName(int function);

    String getPrimaryHost();

    String getSecretKey();

    String getProductId();
}
