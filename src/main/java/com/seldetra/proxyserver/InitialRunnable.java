/*
 * A Runnable whose only work is to call viewServerProxy.pickFreePort.
 */
package com.seldetra.proxyserver;

final class InitialRunnable implements Runnable {
    final viewServerProxy proxy;

    InitialRunnable(viewServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void run() {
        this.proxy.pickFreePort();
    }
}
