/*
 * Holds one ViewFactory instance, created along with the holder.
 */
package com.seldetra.proxyserver;

public class ResourceHolder {
    ViewFactory utils = new ViewFactory();
}
