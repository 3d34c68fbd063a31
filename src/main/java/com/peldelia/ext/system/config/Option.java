/*
 * Serializable server option: a name paired with the modules configuration read from its
 * directory; clone copies both.
 */
package com.peldelia.ext.system.config;

import java.io.Serializable;

/**
 * 服务器选项：一个目录下的modules.xml
 */
public class Option implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;

	private ModulesConfig modulesConfig;

	public Option(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ModulesConfig getModulesConfig() {
		return modulesConfig;
	}

	public void setModulesConfig(ModulesConfig modulesConfig) {
		this.modulesConfig = modulesConfig;
	}

	@Override
	public Object clone() {
		// Copies the modules configuration through its own clone instead of sharing it; a null
		// configuration stays null.
		Option opt = new Option(name);
		if (modulesConfig != null) {
			opt.setModulesConfig((ModulesConfig) modulesConfig.clone());
		}
		return opt;
	}
}
