package com.peldelia.common.connection.impl;

import com.peldelia.ext.common.connection.datasource.ContributionDSNameMappingsProvider;

/**
 * Clears the caches of the connection layer.
 */
public class CacheUtil {

	private CacheUtil() {
	}

	/**
	 * Drops the contribution data source name mappings; the next use starts an empty table.
	 */
	public static void clearAllCache() {
		ContributionDSNameMappingsProvider.setContributionDSMappings(null);
	}
}
