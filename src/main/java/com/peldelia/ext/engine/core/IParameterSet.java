/*
 * One build call supplies the values of all the listed variables to the context.
 */
package com.peldelia.ext.engine.core;

/**
 * 调用参数的来源：把各变量的值放入运行时上下文
 */
public interface IParameterSet {

	void build(IVariable[] variables, IBizRuntimeContext context);
}
