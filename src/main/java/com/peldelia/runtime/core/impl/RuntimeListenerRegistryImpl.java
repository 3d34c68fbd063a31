/*
 * Keeps listeners in two parallel lists, one for listeners and one for their priorities, always at
 * the same indexes and sorted by ascending priority. A new listener goes after every existing one
 * with the same or a lower priority, so equal priorities keep registration order.
 */
package com.peldelia.runtime.core.impl;

import java.util.ArrayList;
import java.util.List;

import com.allavan.runtime.core.IRuntimeListener;

/**
 * 运行期监听器注册表，按优先级从小到大排列，优先级相同时按注册先后排列
 */
public class RuntimeListenerRegistryImpl implements IRuntimeListenerRegistry {

	private static final int DEFAULT_PRIORITY = 1000;

	private final List<IRuntimeListener> listeners = new ArrayList<IRuntimeListener>();

	private final List<Integer> priorities = new ArrayList<Integer>();

	public void registerRuntimeListener(IRuntimeListener runtimeListener) {
		registerRuntimeListener(runtimeListener, DEFAULT_PRIORITY);
	}

	public synchronized void registerRuntimeListener(IRuntimeListener runtimeListener, int priority) {
		int index = 0;
		// With priorities [10, 20, 20], registering priority 20 stops at index 3, after both
		// existing 20s.
		while (index < priorities.size() && priorities.get(index) <= priority) {
			index++;
		}
		listeners.add(index, runtimeListener);
		priorities.add(index, priority);
	}

	public synchronized List<IRuntimeListener> getRuntimeListeners() {
		// Returns a copy, so callers may iterate while registrations continue.
		return new ArrayList<IRuntimeListener>(listeners);
	}

	public synchronized void clearRuntimeListeners() {
		listeners.clear();
		priorities.clear();
	}
}
