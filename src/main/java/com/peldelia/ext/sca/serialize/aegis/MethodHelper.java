/*
 * Lists a service class's public methods and loads classes by name.
 */
package com.peldelia.ext.sca.serialize.aegis;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 服务类公开的方法，以及按名称查找类。
 */
public class MethodHelper {
	/**
	 * 类的公共方法（不含Object的方法），按名称排序
	 */
	public static Method[] getMethods(Class clazz) {
		List<Method> list = new ArrayList<Method>();
		for (Method m : clazz.getMethods()) {
			// Methods inherited from Object are dropped, but an override such as toString declared
			// in the class stays.
			if (m.getDeclaringClass() != Object.class) {
				list.add(m);
			}
		}
		Method[] methods = list.toArray(new Method[list.size()]);
		// Sorts by name only, and Arrays.sort is stable, so overloads keep the order getMethods
		// returned, which is unspecified.
		Arrays.sort(methods, new Comparator<Method>() {
			public int compare(Method a, Method b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return methods;
	}

	public static Class getClass(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Falls back to this class's own loader when the thread has no context loader; the loaded
		// class is initialized.
		return Class.forName(className, true, loader != null ? loader : MethodHelper.class.getClassLoader());
	}
}
