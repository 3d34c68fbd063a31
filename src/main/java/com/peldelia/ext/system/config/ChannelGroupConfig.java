/*
 * Serializable group of key/value settings for one named protocol, filled by adding ConfigValue
 * entries to its list.
 */
package com.peldelia.ext.system.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * channels-security.xml中一个协议的配置组：&lt;group name=".."&gt;&lt;configValue key=".."&gt;..&lt;/configValue&gt;&lt;/group&gt;
 */
public class ChannelGroupConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<ConfigValue> configValues = new ArrayList<ConfigValue>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, so callers add entries directly; it is never null.
	 */
	public List<ConfigValue> getConfigValues() {
		return configValues;
	}
}
