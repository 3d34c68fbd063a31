package com.peldelia.sca.serialize.aegis;

import java.util.HashMap;
import java.util.Map;

/**
 * A method of a service mapping file; its parameters are keyed by name ("in0", "out1", ...).
 */
public class Method {
	private String name;

	private Map<String, Parameter> parameters = new HashMap<String, Parameter>();

	public Method(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map getParameters() {
		return parameters;
	}
}
