/*
 * Serializable wrapper so the whole entry list is stored as one object; it starts empty.
 */
package com.seldetra.proxyserver;

import java.io.Serializable;
import java.util.ArrayList;

/** What AppUtils stores: every server entry. */
public class ServerList implements Serializable {
    ArrayList<ServerEntry> entries = new ArrayList<>();
}
