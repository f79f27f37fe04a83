/*
 * Binder that keeps a reference to the service and hands it out through getService().
 */
package com.seldetra.proxyserver;

import android.os.Binder;

public class ServiceBinder extends Binder {
	private final serviceAll service;

	ServiceBinder(serviceAll s) {
		this.service = s;
	}

	serviceAll getService() {
		return service;
	}
}
