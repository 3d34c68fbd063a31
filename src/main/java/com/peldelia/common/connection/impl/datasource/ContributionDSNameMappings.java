/*
 * Two-level map from contribution to its own map of data source name to alias, both levels
 * concurrent.
 */
package com.peldelia.common.connection.impl.datasource;

import com.peldelia.ext.common.connection.datasource.IContributionDSNameMappings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按构件把构件所用的数据源名称映射到已注册的数据源别名。
 */
public class ContributionDSNameMappings implements IContributionDSNameMappings {

	private Map<String, Map<String, String>> mappings = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * 构件中没有别名的名称原样返回
	 */
	public String getDataSourceName(String contribution, String dataSourceName) {
		Map<String, String> aliases = mappings.get(contribution);
		String alias = aliases == null ? null : aliases.get(dataSourceName);
		// After addDataSourceAlias("c1", "ds", "main"), ("c1", "ds") gives "main" while ("c2",
		// "ds") gives "ds". ConcurrentHashMap rejects null keys, so contribution and name must not
		// be null.
		return alias == null ? dataSourceName : alias;
	}

	public void addDataSourceAlias(String contribution, String dataSourceName, String alias) {
		Map<String, String> aliases = mappings.get(contribution);
		if (aliases == null) {
			aliases = new ConcurrentHashMap<String, String>();
			mappings.put(contribution, aliases);
		}
		aliases.put(dataSourceName, alias);
	}
}
