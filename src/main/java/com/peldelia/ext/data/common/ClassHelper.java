/*
 * Looks up a class's declared no-argument constructor and makes it callable whatever its access
 * modifier.
 */
package com.peldelia.ext.data.common;

import java.lang.reflect.Constructor;

/**
 * 类辅助方法
 */
public class ClassHelper {

	/**
	 * @return 类的无参构造函数（非public时也可调用）
	 * @throws NoSuchMethodException 类没有无参构造函数时
	 */
	public static Constructor getDefaultConstrutor(Class clazz) throws NoSuchMethodException {
		Constructor constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor;
	}
}
