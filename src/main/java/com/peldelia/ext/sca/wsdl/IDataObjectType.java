/*
 * Returns a location string for a given data object type name and web service name.
 */
package com.peldelia.ext.sca.wsdl;

public interface IDataObjectType {
	public String getLocation(String dataobjectType, String webServiceName);
}
