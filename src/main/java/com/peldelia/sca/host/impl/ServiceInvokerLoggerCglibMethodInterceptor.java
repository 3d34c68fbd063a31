package com.peldelia.sca.host.impl;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * Calls an SCA service's class methods on the domain's proxy, logging each call under the
 * service name.
 */
public class ServiceInvokerLoggerCglibMethodInterceptor implements MethodInterceptor {
	private final String serviceName;

	private final Object target;

	public ServiceInvokerLoggerCglibMethodInterceptor(String serviceName, Object target) {
		this.serviceName = serviceName;
		this.target = target;
	}

	public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
		return ServiceInvokerLoggerJdkInvocationHandler.invoke(serviceName, target, method, args);
	}
}
