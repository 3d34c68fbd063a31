package com.allavan.common.cache;

/**
 * 缓存。
 */
public interface ICache<K, V> {

	/**
	 * @return 缓存的配置
	 */
	CacheProperty getCacheConfig();
}
