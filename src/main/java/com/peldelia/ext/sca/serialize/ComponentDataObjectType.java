package com.peldelia.ext.sca.serialize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Return types that a component declares for its methods, in place of the Java return types.
 * Keyed by service name (to the component) and by component name (method name to
 * {"-1" -> [className, "true|false"], ...}).
 */
public class ComponentDataObjectType {
	private static Map<String, String> componentNames = new ConcurrentHashMap<String, String>();

	private static Map<String, Map<String, Map<String, String[]>>> returnTypes = new ConcurrentHashMap<String, Map<String, Map<String, String[]>>>();

	public static String getComponentName(String serviceName) {
		return serviceName == null ? null : componentNames.get(serviceName);
	}

	public static Map<String, Map<String, String[]>> getComponentReturnTypes(String componentName) {
		return returnTypes.get(componentName);
	}
}
