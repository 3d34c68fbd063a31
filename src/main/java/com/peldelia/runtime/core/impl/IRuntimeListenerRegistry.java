/*
 * Declares a registry of runtime listeners, with an optional priority at registration, and exposes
 * one shared instance through INSTANCE, backed by RuntimeListenerRegistryImpl.
 */
package com.peldelia.runtime.core.impl;

import com.allavan.runtime.core.IRuntimeListener;

import java.util.List;

public interface IRuntimeListenerRegistry {
	public static IRuntimeListenerRegistry INSTANCE = new RuntimeListenerRegistryImpl();

	public void registerRuntimeListener(IRuntimeListener runtimeListener);

	public void registerRuntimeListener( IRuntimeListener runtimeListener, int priority );

	public List<IRuntimeListener> getRuntimeListeners();

	public void clearRuntimeListeners();

}
