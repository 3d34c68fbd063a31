/*
 * Serializable value holding a reference type, a default value and a policy name, all set once in
 * the constructor.
 */
package com.peldelia.engine.component.impl;

import java.io.Serializable;

/**
 * 构件对外部服务的默认引用
 */
public class ReferenceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String refType;

	private final String defaultValue;

	private final String policyName;

	public ReferenceModel(String refType, String defaultValue, String policyName) {
		this.refType = refType;
		this.defaultValue = defaultValue;
		this.policyName = policyName;
	}
}
