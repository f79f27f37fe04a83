/*
 * Serializable host rule for a proxy entry. RunningServer compares host with a request's host,
 * then either refuses the request or sends it to forwardHost:forwardPort.
 */
package com.seldetra.proxyserver;

import java.io.Serializable;

public class ProxyRule implements Serializable {
    String uniqueId, host;
    boolean lowercaseOnly, blockRequests;
    String forwardHost;
    int forwardPort;

    ProxyRule(String uniqueId, String host, boolean lowercaseOnly, boolean blockRequests, String forwardHost, int forwardPort) {
        this.uniqueId = uniqueId; this.host = host; this.lowercaseOnly = lowercaseOnly;
        this.blockRequests = blockRequests; this.forwardHost = forwardHost; this.forwardPort = forwardPort;
    }
}
