package com.peldelia.sca.host.impl;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.tuscany.sca.assembly.Component;

/**
 * The components that each deployed contribution brought into the SCA domain.
 */
public class SCAModelManager {
	private static Map<URL, List<Component>> components = new ConcurrentHashMap<URL, List<Component>>();

	static void register(URL contribution, List<Component> list) {
		components.put(contribution, list);
	}

	static void unregister(URL contribution) {
		components.remove(contribution);
	}

	public static Map<URL, List<Component>> getAllServiceComponents() {
		return Collections.unmodifiableMap(components);
	}

	/**
	 * The URL of the contribution that holds the named component, or null.
	 */
	public static URL getComponentURL(String componentName) {
		for (Map.Entry<URL, List<Component>> entry : components.entrySet()) {
			for (Component component : entry.getValue()) {
				if (component.getName().equals(componentName)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}
}
