/*
 * Before the normal startup of the parent class, registers the SunJCE security provider by
 * reflection when no provider of that name is present.
 */
package com.peldelia.ext.runtime.core;

import java.security.Provider;
import java.security.Security;

import javax.servlet.ServletContextEvent;

/**
 * 用于东方通的Tongweb容器，启动前确保已注册SunJCE供应者
 */
public class RuntimeJ2EEHost4TongWeb extends EmbeddedRuntimeJ2EEHost {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		// The provider is added only when the lookup finds none, so an existing registration is
		// never replaced or duplicated.
		Provider sunJCEProvider = Security.getProvider("SunJCE");
		if (sunJCEProvider == null) {
			try {
				Class clazz = Class.forName("com.sun.crypto.provider.SunJCE");
				if (clazz != null) {
					sunJCEProvider = (Provider) clazz.newInstance();
					if (sunJCEProvider != null) {
						Security.addProvider(sunJCEProvider);
					}
				}
			} catch (Throwable e) {
				// A failure to load or register the provider is only printed, and startup still
				// continues.
				e.printStackTrace();
			}
		}
		super.contextInitialized(event);
	}

}
