/*
 * Serializable key/value pair of one configuration entry, with plain accessors and no checks on
 * either value.
 */
package com.peldelia.ext.system.config;

import java.io.Serializable;

/**
 * 一个配置键值
 */
public class ConfigValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
