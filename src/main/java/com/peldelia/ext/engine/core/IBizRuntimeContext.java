/*
 * A flow's runtime values, read with get and written with set under a name.
 */
package com.peldelia.ext.engine.core;

/**
 * 逻辑流运行时的上下文：按名称存取的数据
 */
public interface IBizRuntimeContext {

	Object get(String name);

	void set(String name, Object value);
}
