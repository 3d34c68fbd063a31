/*
 * One shared instance holds a concurrent name-to-object map, so register and get can run from
 * several threads without locking; destroy empties it.
 */
package com.peldelia.ext.das.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DAS按文件刷新而建立的对象（如SQL映射客户端、实体映射）的登记处；运行期停止时清空。
 */
public class RefreshRegistry {

	public static final RefreshRegistry INSTANCE = new RefreshRegistry();

	private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

	private RefreshRegistry() {
	}

	public void register(String name, Object value) {
		// Registering a name again replaces the earlier object. ConcurrentHashMap rejects null
		// names and null values.
		entries.put(name, value);
	}

	/**
	 * @return 登记的对象，未登记时为null
	 */
	public Object get(String name) {
		return entries.get(name);
	}

	public void destroy() {
		entries.clear();
	}
}
