/*
 * Process-wide singleton that keeps resource load listeners in the order they were registered.
 */
package com.peldelia.ext.runtime.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源加载监听注册类
 */
public class ResourceLoaderListenerRegistry {

	private static ResourceLoaderListenerRegistry INSTANCE = new ResourceLoaderListenerRegistry();

	/**
	 * A plain ArrayList with no synchronization. Registering the same listener twice adds it
	 * twice.
	 */
	List<IResourceLoadListener> listeners = new ArrayList<IResourceLoadListener>();

	private ResourceLoaderListenerRegistry() {

	}

	public static ResourceLoaderListenerRegistry getInstance() {
		return INSTANCE;
	}

	public List<IResourceLoadListener> getResourceLoaderListeners() {
		// Returns the backing list itself, so changes made through it change the registry.
		return listeners;
	}

	public void registerResourceLoaderListener(
			IResourceLoadListener listener) {
		listeners.add(listener);
	}

	public void clear() {
		// Removes every listener; later events reach only listeners registered after this call.
		listeners.clear();
	}

}
