/*
 * Keeps cache entries in a concurrent in-memory map; reads and writes go straight to the map,
 * while getAllKey returns a copy so callers can iterate during concurrent writes.
 */
package com.peldelia.ext.common.cache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.ICache;

/**
 * 以内存表保存条目的缓存。putValue、putMap、removeValue的notify参数表示此改动由使用者发起
 * （true），还是由装载得来（false）。
 */
public abstract class AbstractCache<K, V> implements ICache<K, V> {

	private final CacheProperty cacheConfig;

	private final Map<K, V> entries = new ConcurrentHashMap<K, V>();

	protected AbstractCache(CacheProperty cacheConfig) {
		this.cacheConfig = cacheConfig;
	}

	public CacheProperty getCacheConfig() {
		return cacheConfig;
	}

	public String getCacheName() {
		return cacheConfig.getCacheName();
	}

	public Set<K> getAllKey() {
		return new HashSet<K>(entries.keySet());
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public V getValue(Object key) {
		// The concurrent map throws NullPointerException for a null key; a missing key returns
		// null.
		return entries.get(key);
	}

	public void putValue(K key, V value, boolean notify) {
		// Null keys or values throw NullPointerException; an existing key is overwritten.
		entries.put(key, value);
	}

	public void putMap(Map<K, V> map, boolean notify) {
		entries.putAll(map);
	}

	public V removeValue(Object key, boolean notify) {
		return entries.remove(key);
	}
}
