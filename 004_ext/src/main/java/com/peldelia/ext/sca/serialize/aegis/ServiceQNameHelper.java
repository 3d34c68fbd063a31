package com.peldelia.ext.sca.serialize.aegis;

/**
 * Target namespace of a service.
 */
public class ServiceQNameHelper {
	public static String getTargetNameSpace(String serviceName) {
		return "http://" + serviceName;
	}
}
