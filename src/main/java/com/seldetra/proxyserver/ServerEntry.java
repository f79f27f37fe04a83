/*
 * Serializable record of one configured server; type decides which group of fields applies and
 * which constructor fills it. RunningServer reads the proxy fields to serve clients and the DDNS
 * fields to send updates. The other group's fields stay at Java defaults (null, 0, false).
 */
package com.seldetra.proxyserver;

import java.io.Serializable;
import java.util.ArrayList;

/** One stored server: a proxy ("proxy1") or a DDNS updater ("dydns1"). */
public class ServerEntry implements Serializable {
    String uniqueId, name, type;
    boolean wifiConnect;
    String wifiSsid;
    boolean logEnabled, errorLogOnly, startOnBoot, clearOnStart;
    transient boolean running; // set by DataAccess.reloadServers
    // proxy1
    int port;
    boolean allowedIpsOnly, vibrateOnConnect, allowHttps, keepAlive;
    /**
     * In seconds; RunningServer uses it for connect and read timeouts on client and upstream
     * sockets, with 0 meaning no read timeout.
     */
    int timeout;
    boolean forwardAll;
    String forwardHost;
    int forwardPort;
    /**
     * Checked only when allowedIpsOnly is set; entries marked disallowed never match.
     */
    ArrayList<AllowedIpEntry> allowedIps;
    /**
     * Tried in order for each plain HTTP request; the first host match applies.
     */
    ArrayList<ProxyRule> rules;
    // dydns1
    String hostname, url;
    int urlIndex;
    String username, password;
    /**
     * Minutes between updates, slept as timeoutMinutes * 60000 ms.
     */
    int timeoutMinutes;
    /**
     * useLocalIp uses the device's own address instead of the public lookup; sendEvenIfUnchanged
     * turns off skipping an unchanged IP; with sslVerify off any HTTPS certificate is accepted.
     */
    boolean useLocalIp, connectivity, sslVerify, sendEvenIfUnchanged;

    /**
     * Proxy constructor: the DDNS fields stay unset, so url and hostname are null.
     */
    ServerEntry(String uniqueId, String name, String type, boolean wifiConnect, String wifiSsid, int port,
            boolean logEnabled, boolean errorLogOnly, boolean allowedIpsOnly, boolean vibrateOnConnect,
            boolean startOnBoot, boolean allowHttps, boolean keepAlive, int timeout, boolean forwardAll,
            String forwardHost, int forwardPort, ArrayList<AllowedIpEntry> allowedIps, ArrayList<ProxyRule> rules,
            boolean clearOnStart) {
        this.uniqueId = uniqueId; this.name = name; this.type = type; this.wifiConnect = wifiConnect;
        this.wifiSsid = wifiSsid; this.port = port; this.logEnabled = logEnabled; this.errorLogOnly = errorLogOnly;
        this.allowedIpsOnly = allowedIpsOnly; this.vibrateOnConnect = vibrateOnConnect; this.startOnBoot = startOnBoot;
        this.allowHttps = allowHttps; this.keepAlive = keepAlive; this.timeout = timeout; this.forwardAll = forwardAll;
        this.forwardHost = forwardHost; this.forwardPort = forwardPort; this.allowedIps = allowedIps;
        this.rules = rules; this.clearOnStart = clearOnStart;
    }

    /**
     * DDNS constructor: allowedIps and rules stay null, so this entry must not be served as a
     * proxy.
     */
    ServerEntry(String uniqueId, String name, String type, boolean wifiConnect, String wifiSsid,
            String hostname, String url, int urlIndex, String username, String password, int timeoutMinutes,
            boolean useLocalIp, boolean logEnabled, boolean errorLogOnly, boolean startOnBoot,
            boolean connectivity, boolean sslVerify, boolean clearOnStart, boolean sendEvenIfUnchanged) {
        this.uniqueId = uniqueId; this.name = name; this.type = type; this.wifiConnect = wifiConnect;
        this.wifiSsid = wifiSsid; this.hostname = hostname; this.url = url; this.urlIndex = urlIndex;
        this.username = username; this.password = password; this.timeoutMinutes = timeoutMinutes;
        this.useLocalIp = useLocalIp; this.logEnabled = logEnabled; this.errorLogOnly = errorLogOnly;
        this.startOnBoot = startOnBoot; this.connectivity = connectivity; this.sslVerify = sslVerify;
        this.clearOnStart = clearOnStart; this.sendEvenIfUnchanged = sendEvenIfUnchanged;
    }
}
