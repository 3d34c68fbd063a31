/*
 * Creates SCA clients and IServiceInvoker proxies for a web service named by a WSDL element,
 * optionally with policy sets looked up by name. A proxy call takes the operation name from
 * args[0] and its arguments from args[1], and pushes a ServiceRuntimeContext on the current data
 * context stack. It then logs start and end, calls the one WebServiceSCAClient built with the
 * proxy, and returns the result as an array. toObjectArray prepares the arguments, and the context
 * is popped in finally only if it is still on top.
 */
package com.peldelia.ext.sca.client;

import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.common.logging.EngineLogger;
import com.peldelia.ext.common.logging.LoggerFactory;
import com.peldelia.ext.common.logging.SysLogger;
import com.peldelia.ext.sca.host.IServiceInvoker;
import com.peldelia.ext.sca.host.ServiceRuntimeContext;
import com.peldelia.sca.client.ws.PolicyUtil;
import com.peldelia.sca.client.ws.WebServiceSCAClient;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.apache.tuscany.sca.policy.PolicySet;

/**
 * A factory class for access the SCA domain from Java client.
 */
public class SCAClientFactory {

	/**
	 * Returns the plain client without a proxy, so calls get no context push, logging or result
	 * shaping.
	 */
	public static SCAClient createWebServiceClient(final String wsdlElement) throws Exception {
				return new WebServiceSCAClient(wsdlElement);
		
	}

	/**
	 * Every call on the returned proxy goes through the one WebServiceSCAClient created here, so
	 * client setup happens once per invoker, not once per call.
	 */
	public static IServiceInvoker createWebServiceInvoker(
			final String wsdlElement) throws Exception {

		final SCAClient client = new WebServiceSCAClient(wsdlElement);
		ClassLoader cl = SCAClientFactory.class.getClassLoader();

		return (IServiceInvoker) Proxy.newProxyInstance(cl,
				new Class[] { IServiceInvoker.class }, new InvocationHandler() {

					public Object invoke(Object proxy, Method method,
							Object[] args) throws Throwable {
						// toString, hashCode and equals are answered by the proxy itself and
						// never sent to the service.
						if (method.getDeclaringClass() == Object.class) {
							if ("equals".equals(method.getName())) {
								return proxy == args[0];
							}
							if ("hashCode".equals(method.getName())) {
								return System.identityHashCode(proxy);
							}
							return "IServiceInvoker[" + wsdlElement + "]";
						}
						// A fresh context per call names the service, the operation and the
						// qualified name wsdlElement.methodName; for example, Svc and getUser give
						// Svc.getUser.
						ServiceRuntimeContext context = new ServiceRuntimeContext();
						context.setServiceQName(wsdlElement);

						// Otherwise the proxied method itself is ignored: args[0] is always the
						// operation name and args[1] its arguments.
						String methodName = (String) args[0];

						context.setOperateName(methodName);
						String qName = StringUtil.concat(wsdlElement, ".",
								methodName);
						context.setName(qName);
						SysLogger sysLogger = null;
						EngineLogger engineLog = null;
						try {
							DataContextManager.current().getContextStack()
									.push(context);
							sysLogger = LoggerFactory.getServiceSysLogger();
							engineLog = LoggerFactory
									.getServiceCurrentEngineLogger();
							if (sysLogger.isSysEnabled()) {
								sysLogger.entry("WebService invoker start.");
							}
							if (engineLog.isEngineEnabled()) {
								engineLog.log("start", StringUtil.concat(
										"[@qName][", qName, "]"));
							}
							// args[1] may be an Object[], a primitive array, a single value or
							// null; toObjectArray normalises it, and null reaches the client as
							// null.
							Object[] realArgs = toObjectArray(args[1]);
							Logger traceLog = TraceLoggerFactory.getLogger(qName);
							// Null arguments are only warned about, by index, on the trace logger
							// for qName; the call still goes ahead.
							if (realArgs != null) {
								for(int i = 0;i < realArgs.length;i++){
									if (realArgs[i] == null) {
										traceLog.warn("Warning: [webservice={0}][param=arg{1}] is null.",
												new Object[] { qName, Integer.valueOf(i) });
									}
								}
							}
							
							Object result = client.invoker(methodName, realArgs);

							if (engineLog.isEngineEnabled()) {
								engineLog.log("end", StringUtil.concat(
										"[@qName][", qName, "]"));
							}
							if (sysLogger.isSysEnabled()) {
								sysLogger.exit("WebService invoker end.");
							}

							// A null result stays null, and a non-primitive array such as String[]
							// is returned as is, while a single value or a primitive array is
							// wrapped, so "ok" becomes {"ok"} and int[]{1,2} becomes an Object[]
							// holding that int[].
							if (result == null) {
								return null;
							}
							if (result.getClass().isArray()) {
								Class<?> compType = result.getClass()
										.getComponentType();
								if (!compType.isPrimitive()) {
									return result;
								}
							}
							return new Object[] { result };
						} catch (Throwable t) {
							engineLog.log("exception", StringUtil.concat(
									"[@qName][", qName, "]"), t);
							if (sysLogger.isSysEnabled()) {
								sysLogger.exception(StringUtil.concat(
										"WebService invoker error[", t
												.getMessage(), "]."));
							}
							throw t;
						} finally {
							ContextStack stack = DataContextManager.current()
									.getContextStack();
							// Only this call's context is popped, and only if it is still on top;
							// if other code left an entry above it, the stack is left as is.
							if (stack.size() > 0) {
								Object o = stack.get(stack.size() - 1);
								if (o == context)
									stack.pop();
							}
						}
					}
				});

	}
	
	/**
	 * Turns a value into an Object[]: an existing reference array is returned as the same
	 * instance, null gives null, and a non-array gives a one-element array.
	 */
	public static Object[] toObjectArray(Object source) {
		if (source instanceof Object[]) {
			return (Object[]) source;
		}
		if (source == null) {
			return null;
		}
		if (!source.getClass().isArray()) {
			return new Object[] { source };
		}
		// An empty primitive array gives a plain empty Object[], since there is no element to take
		// a wrapper type from.
		int length = (Array.getLength(source));
		if (length == 0) {
			return new Object[0];
		}
		// The runtime type of the first boxed element sets the array type, so int[]{1,2} becomes
		// Integer[]{1,2}; Array.get boxes each primitive, so that element is never null.
		Class wrapperType = Array.get(source, 0).getClass();
		Object[] newArray = (Object[]) Array.newInstance(wrapperType, length);
		for (int i = 0; i < length; i++) {
			newArray[i] = Array.get(source, i);
		}
		return newArray;
	}
	/**
	 * Policy set names are resolved by PolicyUtil and passed to the list overload, which builds
	 * the client with them.
	 */
	public static IServiceInvoker createWebServiceInvoker(
			final String wsdlElement, String policySetsNames) throws Exception {
			List<PolicySet> policySets = PolicyUtil.getPolicySets(policySetsNames);
			return createWebServiceInvoker(wsdlElement,policySets);
	}
	/**
	 * Same per-call flow as the policy-free invoker above, except that the client carries the
	 * given policy sets and every proxied method is handled as a service call.
	 */
	public static IServiceInvoker createWebServiceInvoker(
			final String wsdlElement, List<PolicySet> policySets) throws Exception {

		final SCAClient client = new WebServiceSCAClient(wsdlElement,policySets);
		ClassLoader cl = SCAClientFactory.class.getClassLoader();

		return (IServiceInvoker) Proxy.newProxyInstance(cl,
				new Class[] { IServiceInvoker.class }, new InvocationHandler() {

					public Object invoke(Object proxy, Method method,
							Object[] args) throws Throwable {
						ServiceRuntimeContext context = new ServiceRuntimeContext();
						context.setServiceQName(wsdlElement);

						String methodName = (String) args[0];

						context.setOperateName(methodName);
						String qName = StringUtil.concat(wsdlElement, ".",
								methodName);
						context.setName(qName);
						SysLogger sysLogger = null;
						EngineLogger engineLog = null;
						try {
							DataContextManager.current().getContextStack()
									.push(context);
							sysLogger = LoggerFactory.getServiceSysLogger();
							engineLog = LoggerFactory
									.getServiceCurrentEngineLogger();
							if (sysLogger.isSysEnabled()) {
								sysLogger.entry("WebService invoker start.");
							}
							if (engineLog.isEngineEnabled()) {
								engineLog.log("start", StringUtil.concat(
										"[@qName][", qName, "]"));
							}
							Object[] realArgs = toObjectArray(args[1]);
							Logger traceLog = TraceLoggerFactory.getLogger(qName);
							if (realArgs != null) {
								for(int i = 0;i < realArgs.length;i++){
									if (realArgs[i] == null) {
										traceLog.warn("Warning: [webservice={0}][param=arg{1}] is null.",
												new Object[] { qName, Integer.valueOf(i) });
									}
								}
							}
							
							Object result = client.invoker(methodName, realArgs);

							if (engineLog.isEngineEnabled()) {
								engineLog.log("end", StringUtil.concat(
										"[@qName][", qName, "]"));
							}
							if (sysLogger.isSysEnabled()) {
								sysLogger.exit("WebService invoker end.");
							}

							// Result shaping matches the other invoker: null stays null,
							// non-primitive arrays pass through, and anything else is wrapped in a
							// one-element Object[].
							if (result == null) {
								return null;
							}
							if (result.getClass().isArray()) {
								Class<?> compType = result.getClass()
										.getComponentType();
								if (!compType.isPrimitive()) {
									return result;
								}
							}
							return new Object[] { result };
						} catch (Throwable t) {
							engineLog.log("exception", StringUtil.concat(
									"[@qName][", qName, "]"), t);
							if (sysLogger.isSysEnabled()) {
								sysLogger.exception(StringUtil.concat(
										"WebService invoker error[", t
												.getMessage(), "]."));
							}
							throw t;
						} finally {
							ContextStack stack = DataContextManager.current()
									.getContextStack();
							if (stack.size() > 0) {
								Object o = stack.get(stack.size() - 1);
								if (o == context)
									stack.pop();
							}
						}
					}
				});

	}
}
