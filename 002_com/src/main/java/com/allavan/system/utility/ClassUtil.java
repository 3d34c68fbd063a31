package com.allavan.system.utility;

import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ClassUtil {

	/**
	 * 调用类的静态方法
	 */
	public static Object invokeMethod(Class<?> clazz, String methodName, Object[] args) throws Exception {
		return findMethod(clazz, methodName, args).invoke(null, args);
	}

	/**
	 * 调用对象的实例方法
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
		return findMethod(target.getClass(), methodName, args).invoke(target, args);
	}

	/**
	 * 按名称和参数个数查找公共方法
	 */
	private static Method findMethod(Class<?> clazz, String methodName, Object[] args) throws NoSuchMethodException {
		int count = args == null ? 0 : args.length;
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
				return method;
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + methodName);
	}
}
