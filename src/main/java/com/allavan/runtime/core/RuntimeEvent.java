/*
 * Carries the application context and three configuration objects: system, user and user-local.
 * IRuntimeListener takes it in start and stop. Each field stays null until its setter runs, so
 * whoever builds the event must fill the parts that listeners read. It is a plain holder with no
 * checks and no copying.
 */
package com.allavan.runtime.core;

import com.allavan.infra.config.Configuration;

public class RuntimeEvent {

	private ApplicationContext applicationContext = null;

	private Configuration systemConfiguration = null;

	private Configuration userConfiguration = null;

	/**
	 * Kept apart from userConfiguration so that settings local to this node can sit beside the
	 * shared user settings.
	 */
	private Configuration userLocalConfiguration = null;

	/**
	 * application context.
	 * 
	 * @return application context.
	 */
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * system configuration.
	 * 
	 * @return system configuration.
	 */
	public Configuration getSystemConfiguration() {
		return systemConfiguration;
	}

	/**
	 * user configuration.
	 * 
	 * @return user configuration
	 */
	public Configuration getUserConfiguration() {

		return userConfiguration;
	}
	
	public Configuration getUserLocalConfiguration() {

		return userLocalConfiguration;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setUserConfiguration(Configuration userConfiguration) {
		this.userConfiguration = userConfiguration;
	}

	public void setSystemConfiguration(Configuration systemConfiguration) {
		this.systemConfiguration = systemConfiguration;
	}
	
	public void setUserLocalConfiguration(Configuration userLocalConfiguration) {
		this.userLocalConfiguration = userLocalConfiguration;
	}

}
