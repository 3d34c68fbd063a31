/*
 * setCache links the loader to its cache, preLoad returns every entry in one map, and the other
 * methods mirror single map operations.
 */
package com.peldelia.ext.common.cache;

import java.util.Map;
import java.util.Set;

import com.allavan.common.cache.ICache;

/**
 * 缓存装载器：缓存把读、写、删除转给它，由它在缓存与数据之间装载。
 */
public interface IDispatchCacheLoader<K, V> {

	void setCache(ICache<K, V> cache);

	Set<K> keySet();

	void put(K key, V value);

	void putAll(Map<K, V> map);

	V get(Object key);

	/**
	 * @return 全部数据
	 */
	Map<K, V> preLoad();

	V remove(Object key);
}
