/*
 * Clears the connection layer's cached contribution data source name mappings by handing null to
 * their provider.
 */
package com.peldelia.common.connection.impl;

import com.peldelia.ext.common.connection.datasource.ContributionDSNameMappingsProvider;

/**
 * 清除连接层的缓存。
 */
public class CacheUtil {

	private CacheUtil() {
	}

	/**
	 * 丢弃构件的数据源名称映射；下次使用时从空表开始
	 */
	public static void clearAllCache() {
		ContributionDSNameMappingsProvider.setContributionDSMappings(null);
	}
}
