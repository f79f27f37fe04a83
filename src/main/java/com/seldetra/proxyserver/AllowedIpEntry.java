/*
 * Serializable allowed-IP record, so it can be stored with its server entry; disallowed flags the
 * address.
 */
package com.seldetra.proxyserver;

import java.io.Serializable;

public class AllowedIpEntry implements Serializable {
    String uniqueId, ip;
    boolean disallowed;

    AllowedIpEntry(String uniqueId, String ip, boolean disallowed) {
        this.uniqueId = uniqueId; this.ip = ip; this.disallowed = disallowed;
    }
}
