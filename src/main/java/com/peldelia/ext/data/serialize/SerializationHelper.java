/*
 * Defines the reserved attribute names that mark an element's type, identity, back-reference and
 * null value. It also converts between a class and its "java:"-prefixed type text. Marshalling
 * writes that text with getType and unmarshalling reads it back with getClass, so the two methods
 * must stay in step.
 */
package com.peldelia.ext.data.serialize;

import com.allavan.data.serialize.SerializeException;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingNode;

/**
 * 序列化辅助方法及节点的保留属性名
 */
public class SerializationHelper {

	/** 值的类，形如"java:java.lang.Integer"；没有时为String */
	public static final String TYPE = "__type";

	public static final String ID = "__id";

	/** 引用前面"__id"相同的对象 */
	public static final String REF = "__ref";

	/** 值为null */
	public static final String NULL = "__null";

	private static final String JAVA = "java:";

	/**
	 * @return 节点的值的类，值为null时为null
	 */
	public static Class getClass(IUnmarshallingNode node) {
		// The null check comes first, so an element with "__null" yields null even if it also has
		// a "__type".
		if (node.getAttribute(NULL) != null) {
			return null;
		}
		String type = node.getAttribute(TYPE);
		if (type == null) {
			return String.class;
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			// Strips the five-character "java:" prefix, so "java:java.lang.Integer" loads
			// java.lang.Integer. It uses the thread's context class loader, or this class's loader
			// when that is null; a missing class becomes a SerializeException.
			return Class.forName(type.substring(JAVA.length()), true, loader != null ? loader : SerializationHelper.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new SerializeException(e);
		}
	}

	public static String getType(Class clazz) {
		return JAVA + clazz.getName();
	}

	/**
	 * @return 以文本写出的值：null、String、Boolean和数值
	 */
	public static boolean isSimple(Class clazz) {
		return clazz == null || clazz == String.class || clazz == Boolean.class || Number.class.isAssignableFrom(clazz);
	}
}
