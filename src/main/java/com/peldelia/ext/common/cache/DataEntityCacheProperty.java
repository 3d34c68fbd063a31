/*
 * Adds to the generic cache configuration the data source name and qualified entity name a data
 * entity cache is configured with; both stay null until set.
 */
package com.peldelia.ext.common.cache;

import com.allavan.common.cache.CacheProperty;

/**
 * 数据实体缓存的配置：数据源名称及实体全名。
 */
public class DataEntityCacheProperty extends CacheProperty {

	private String dataSourceName;

	private String dataEntityQName;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataEntityQName() {
		return dataEntityQName;
	}

	public void setDataEntityQName(String dataEntityQName) {
		this.dataEntityQName = dataEntityQName;
	}
}
