/*
 * Creates a new data context with the given root name and a fresh empty HashMap as root object;
 * the context is not pushed onto any stack.
 */
package com.allavan.data.datacontext;

import com.peldelia.ext.data.datacontext.DataContextImpl;

import java.util.HashMap;

/**
 * 数据上下文工厂
 */
public class DataContextFactory {

	/**
	 * @param rootName 根对象名称
	 * @return 新的数据上下文，根对象为空的Map
	 */
	public static IDataContext create(String rootName) {
		return new DataContextImpl(rootName, new HashMap<String, Object>());
	}
}
