/*
 * Runs each reflective call on the target object and logs it under the service name: a debug line
 * before and after the call, and an error line with the cause when the target throws. The instance
 * handler and the cglib interceptor share the static invoke, so interface proxies and class
 * proxies log alike.
 */
package com.peldelia.sca.host.impl;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls an SCA service's interface methods on the domain's proxy, logging each call under the
 * service name.
 */
public class ServiceInvokerLoggerJdkInvocationHandler implements InvocationHandler {
	private final String serviceName;

	private final Object target;

	public ServiceInvokerLoggerJdkInvocationHandler(String serviceName, Object target) {
		this.serviceName = serviceName;
		this.target = target;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return invoke(serviceName, target, method, args);
	}

	static Object invoke(String serviceName, Object target, Method method, Object[] args) throws Throwable {
		Logger logger = TraceLoggerFactory.getLogger(serviceName);
		if (logger.isDebugEnabled()) {
			logger.debug("[service=" + serviceName + "][operation=" + method.getName() + "] start");
		}
		try {
			// Method.invoke wraps whatever the target throws in InvocationTargetException; the
			// catch logs it and rethrows the target's own exception, so callers never see the
			// reflective wrapper.
			Object result = method.invoke(target, args);
			if (logger.isDebugEnabled()) {
				logger.debug("[service=" + serviceName + "][operation=" + method.getName() + "] end");
			}
			return result;
		} catch (InvocationTargetException e) {
			logger.error("[service=" + serviceName + "][operation=" + method.getName() + "] error", e.getTargetException());
			throw e.getTargetException();
		}
	}
}
