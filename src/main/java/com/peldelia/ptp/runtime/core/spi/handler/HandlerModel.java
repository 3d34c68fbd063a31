/*
 * Immutable holder for one configured handler: its id, which may be empty, the handler instance,
 * and the order number used to sort it.
 */
package com.peldelia.ptp.runtime.core.spi.handler;

/**
 * 配置文件中的一个handler：id、实例和顺序号
 */
public class HandlerModel<T> {

	private final String id;

	private final T handler;

	/**
	 * Lower values come first in the registry's sorted list.
	 */
	private final int index;

	public HandlerModel(String id, T handler, int index) {
		this.id = id;
		this.handler = handler;
		this.index = index;
	}

	public String getId() {
		return id;
	}

	public T getHandler() {
		return handler;
	}

	public int getIndex() {
		return index;
	}
}
