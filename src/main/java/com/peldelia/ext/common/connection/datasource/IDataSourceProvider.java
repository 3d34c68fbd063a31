/*
 * Contract for data source providers: configure is called with a config item, then getDataSource
 * builds a source from that configuration.
 */
package com.peldelia.ext.common.connection.datasource;

import com.allavan.common.connection.mbean.DataSourceConfigModel;

import javax.sql.DataSource;

public interface IDataSourceProvider {

	public void configure(DataSourceConfigModel.DataSourceItem dataSourceItem);
	public DataSource getDataSource();
}
