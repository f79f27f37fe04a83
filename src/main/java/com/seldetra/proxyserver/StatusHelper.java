/*
 * An empty class whose constructor takes a viewStart and keeps nothing of it.
 */
package com.seldetra.proxyserver;

/** viewStart only constructs it. */
public class StatusHelper {
    StatusHelper(viewStart start) {
    }
}
