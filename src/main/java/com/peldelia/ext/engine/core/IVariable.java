/*
 * A flow variable exposes only its name; callers get no type from it.
 */
package com.peldelia.ext.engine.core;

/**
 * 流程的变量（参数或返回值）
 */
public interface IVariable {

	String getName();
}
