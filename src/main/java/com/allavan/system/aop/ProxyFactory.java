/*
 * Builds a CGLIB subclass proxy of the configured superclass that forwards each intercepted call
 * to the handler; both setters must be called before getProxy().
 */
package com.allavan.system.aop;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.InvocationHandler;

/**
 * 生成子类代理的工厂：代理上的每次调用都交给处理器。
 */
public class ProxyFactory {

	private Class<?> superClass;

	private IMethodInvocationHandler handler;

	public void setSuperClass(Class<?> superClass) {
		this.superClass = superClass;
	}

	public void setHandler(IMethodInvocationHandler handler) {
		this.handler = handler;
	}

	public Object getProxy() {
		// The handler is captured when the proxy is created, so a later setHandler affects only
		// proxies made afterwards.
		final IMethodInvocationHandler h = handler;
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(superClass);
		enhancer.setClassLoader(superClass.getClassLoader());
		enhancer.setCallback(new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				return h.invoke(proxy, method, args);
			}
		});
		return enhancer.create();
	}
}
