/*
 * Invokes static or instance methods reflectively, either by exact parameter types or by matching
 * a public method to the runtime types of the arguments. All entry points meet in invoke, which
 * unwraps the invoked method's own exception so callers see it directly.
 */
package com.allavan.system.utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.ClassUtils;

/**
 * 反射调用的工具类
 */
public class ClassUtil {

	/**
	 * 调用类的静态方法
	 */
	public static Object invokeMethod(Class<?> clazz, String methodName, Object[] args) throws Exception {
		return invoke(clazz, null, methodName, null, args);
	}

	/**
	 * 按名称调用类的静态方法
	 */
	public static Object invokeMethod(String className, String methodName, Object[] args) throws Exception {
		// Loads and initializes the class through the thread's context loader, falling back to
		// this class's loader when none is set.
		return invokeMethod(Class.forName(className, true, loader()), methodName, args);
	}

	/**
	 * 按名称调用对象的方法
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
		return invoke(target.getClass(), target, methodName, null, args);
	}

	/**
	 * 按名称与参数类型调用对象的方法
	 */
	public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] args) throws Exception {
		return invoke(target.getClass(), target, methodName, types, args);
	}

	private static ClassLoader loader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader == null ? ClassUtil.class.getClassLoader() : loader;
	}

	private static Object invoke(Class<?> clazz, Object target, String name, Class<?>[] types, Object[] args) throws Exception {
		Method method = types == null ? findMethod(clazz, name, args) : clazz.getMethod(name, types);
		try {
			// This lets public methods of non-public classes be called, which Method.invoke would
			// otherwise refuse.
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// 抛出被调用方法自身的异常
			Throwable cause = e.getTargetException();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			// A target exception that is neither an Exception nor an Error is rethrown still
			// wrapped.
			throw e;
		}
	}

	/**
	 * 按名称与实参找公共方法，实参个数相同且类型可接受
	 */
	public static Method findMethod(Class<?> clazz, String name, Object[] args) throws NoSuchMethodException {
		int count = args == null ? 0 : args.length;
		for (Method method : clazz.getMethods()) {
			// The first public method with this name whose parameters accept the arguments wins.
			// getMethods has no fixed order, so two overloads of equal arity that both accept the
			// arguments may resolve either way.
			if (method.getName().equals(name) && accepts(method.getParameterTypes(), args, count)) {
				return method;
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + name + " with " + count + " argument(s)");
	}

	private static boolean accepts(Class<?>[] types, Object[] args, int count) {
		if (types.length != count) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!ClassUtils.primitiveToWrapper(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
