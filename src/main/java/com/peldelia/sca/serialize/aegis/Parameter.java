package com.peldelia.sca.serialize.aegis;

/**
 * A parameter of a method in a service mapping file, with the data-object type it declares.
 */
public class Parameter {
	private String name;

	private String dataObjectType;

	public Parameter(String name, String dataObjectType) {
		this.name = name;
		this.dataObjectType = dataObjectType;
	}

	public String getName() {
		return name;
	}

	public String getDataObjectType() {
		return dataObjectType;
	}
}
