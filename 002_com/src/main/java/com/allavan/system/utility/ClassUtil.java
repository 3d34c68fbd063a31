package com.allavan.system.utility;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public class ClassUtil {
	/**
	 * Calls the public static method of the named class that has the name and as many
	 * parameters as arguments are given.
	 */
	public static Object invokeMethod(String className, String methodName, Object[] args) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Class<?> clazz = Class.forName(className, true, loader != null ? loader : ClassUtil.class.getClassLoader());
		int count = args == null ? 0 : args.length;
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(methodName) && m.getParameterTypes().length == count) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(className + "." + methodName);
	}
}
