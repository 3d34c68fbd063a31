/*
 * Stand-in for the domain service that an embedded server runs beside the system service, which
 * serves the domain's administration to other machines (not rebuilt here). It takes the start
 * and stop events and does nothing with them.
 */
package com.peldelia.system.impl.service;

import com.allavan.system.LifecycleSupport;

public class DomainService extends LifecycleSupport {

	private static final DomainService instance = new DomainService();

	public static DomainService getInstance() {
		return instance;
	}

	public void start() {
	}

	public void stop() {
	}
}
