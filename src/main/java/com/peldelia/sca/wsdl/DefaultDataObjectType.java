package com.peldelia.sca.wsdl;

import com.peldelia.ext.data.sdo.startup.XSDModelLoader;
import com.peldelia.ext.sca.wsdl.IDataObjectType;

import java.net.URL;

/**
 * Finds the schema of a data-object type ("uri#name") among the XSD files that the model
 * loader has read.
 */
public class DefaultDataObjectType implements IDataObjectType {
	public String getLocation(String dataobjectType, String webServiceName) {
		URL url = XSDModelLoader.getModelURL(dataobjectType);
		return url == null ? null : url.toExternalForm();
	}
}
