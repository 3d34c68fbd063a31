/*
 * Fixed list of three handlers, sorted once by order when the class loads. getHandler scans that
 * order and returns the first handler that accepts the class.
 */
package com.peldelia.ext.data.serialize;

import com.allavan.data.serialize.SerializeException;
import com.peldelia.ext.data.datacontext.serialize.DataContextSerializationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 序列化处理器注册表：按getOrder从小到大，取第一个能处理该类的处理器
 */
public class SerializationHandlerRegistry {

	private static final List<ISerializationHandler> HANDLERS = new ArrayList<ISerializationHandler>(Arrays.asList(
			new SimpleValueSerializationHandler(), new DataContextSerializationHandler(), new MapSerializationHandler()));

	static {
		// Collections.sort is stable, so handlers with equal order keep their listed order.
		Collections.sort(HANDLERS, new Comparator<ISerializationHandler>() {
			public int compare(ISerializationHandler h1, ISerializationHandler h2) {
				return h1.getOrder() - h2.getOrder();
			}
		});
	}

	/**
	 * @param clazz 值的类，null表示值为null
	 * @throws SerializeException 没有能处理该类的处理器时
	 */
	public static ISerializationHandler getHandler(Class clazz) {
		for (ISerializationHandler handler : HANDLERS) {
			// The Map handler's check cannot take null, because isAssignableFrom throws
			// NullPointerException for it.
			if (handler.canHandle(clazz)) {
				return handler;
			}
		}
		// The failure is unchecked and wraps an IllegalArgumentException that names the class.
		throw new SerializeException(new IllegalArgumentException("No serialization handler for " + clazz));
	}
}
