package com.allavan.system.aop;

import java.lang.reflect.Method;

/**
 * 代理对象的方法调用处理器
 */
public interface IMethodInvocationHandler {

	/**
	 * 处理代理对象上的一次方法调用
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
}
