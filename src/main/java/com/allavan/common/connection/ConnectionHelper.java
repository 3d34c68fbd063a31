/*
 * Static shortcuts that get JDBC connections by data source alias, delegating to
 * SimpleConnectionHelper; the no-argument form uses DataSourceCache's default alias.
 */
package com.allavan.common.connection;

import com.peldelia.ext.common.connection.datasource.DataSourceCache;

/**
 * ClassName:ConnectionHelper <br/>
 * Function: jdbc连接的帮助类, 按数据源别名获得连接. <br/>
 */
public class ConnectionHelper {

	/**
	 * Only static methods are offered, so no instances are needed.
	 */
	private ConnectionHelper() {
	}

	/**
	 * @see SimpleConnectionHelper#getConnection(String)
	 */
	public static java.sql.Connection getConnection(String dataSourceName) {
		return SimpleConnectionHelper.getConnection(dataSourceName);
	}

	/**
	 * 获得默认数据源的连接
	 */
	public static java.sql.Connection getConnection() {
		return getConnection(DataSourceCache.DEFAULT_DATASOURCE_NAME);
	}
}
