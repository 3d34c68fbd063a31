/*
 * Holds one shared IDataObjectType, created as a DefaultDataObjectType on the first request unless
 * one was set. Setting null makes the next request create a new default.
 */
package com.peldelia.ext.sca.wsdl;

import com.peldelia.sca.wsdl.DefaultDataObjectType;

public class DataObjectTypeFactory {

	private static IDataObjectType dataObjectType = null;

	public static IDataObjectType createDataObjectType() {
		if (dataObjectType != null) {
			return dataObjectType;
		}
		dataObjectType = new DefaultDataObjectType();
		return dataObjectType;
	}

	public static void setDataObjectType(IDataObjectType dataObjectType) {
		DataObjectTypeFactory.dataObjectType = dataObjectType;
	}
}
