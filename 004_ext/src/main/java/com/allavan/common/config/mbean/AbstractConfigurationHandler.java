package com.allavan.common.config.mbean;

import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;

import java.io.File;

/**
 * Handler of a configuration module: reads the module into a model, writes a model back, and
 * applies or withdraws a model.
 */
public abstract class AbstractConfigurationHandler<T> {

	private Configuration[] configurations;

	public AbstractConfigurationHandler(Configuration[] configs) {
		this.configurations = configs;
	}

	/**
	 * Reads each configuration file.
	 */
	public AbstractConfigurationHandler(String[] fileLocations) {
		this.configurations = new Configuration[fileLocations.length];
		for (int i = 0; i < fileLocations.length; i++) {
			this.configurations[i] = Configuration.initConfiguration(new File(fileLocations[i]));
		}
	}

	public Configuration[] getConfigurations() {
		return configurations;
	}

	public abstract T toModel(Module[] modules);

	public abstract void toModule(T model, Module[] modules);

	public abstract void toLoad(T model);

	public abstract void toUnload();
}
