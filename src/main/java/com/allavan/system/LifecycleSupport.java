/*
 * Base class for services that broadcast lifecycle events to registered listeners and react to
 * start and stop events themselves.
 */
package com.allavan.system;

import com.allavan.system.exception.LifecycleException;

import java.util.ArrayList;
import java.util.List;

/**
 * 有生命周期的服务的基类：登记监听器并按登记顺序向其发出事件；
 * 自身作为监听器时，"start"事件调用start()，"stop"事件调用stop()
 */
public abstract class LifecycleSupport implements ILifecycleListener {

	private final List<ILifecycleListener> listeners = new ArrayList<ILifecycleListener>();

	public abstract void start() throws LifecycleException;

	public abstract void stop() throws LifecycleException;

	public void addLifecycleListener(ILifecycleListener listener) {
		listeners.add(listener);
	}

	/**
	 * 按登记顺序通知每个监听器，第一个失败的监听器中止通知
	 */
	public void fireLifecycleEvent(String type, Object data) throws LifecycleException {
		// Iterates over a copy, so a listener may add listeners during dispatch without a
		// ConcurrentModificationException; those added take effect from the next event.
		for (ILifecycleListener listener : new ArrayList<ILifecycleListener>(listeners)) {
			listener.lifecycleEvent(type, data);
		}
	}

	public void lifecycleEvent(String type, Object data) throws LifecycleException {
		// Event types other than "start" and "stop" are ignored.
		if ("start".equals(type)) {
			start();
		} else if ("stop".equals(type)) {
			stop();
		}
	}
}
