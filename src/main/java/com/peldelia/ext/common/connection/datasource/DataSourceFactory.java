/*
 * Turns a configured data source item into a named DataSourceWrapper. The item's subtype picks a
 * JNDI or a C3P0 provider, the provider is configured from the item, and the data source it
 * produces is wrapped and tagged with the item's group name.
 */
package com.peldelia.ext.common.connection.datasource;

import com.allavan.common.connection.mbean.DataSourceConfigModel;
import com.peldelia.common.connection.impl.datasource.JNDIDataSourceProvider;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

import javax.sql.DataSource;

/**
 * 数据源工厂
 */
public class DataSourceFactory {
	
	/**
	 * 根据数据源配置类型创建对应的数据源提供者
	 */
	private static IDataSourceProvider getDataSourceProvider(DataSourceConfigModel.DataSourceItem dataSourceItem) {
		
		IDataSourceProvider dataSourceProvider = null;
		
		if(dataSourceItem instanceof DataSourceConfigModel.JndiDataSourceItem) {
			dataSourceProvider = new JNDIDataSourceProvider();
		} else if(dataSourceItem instanceof DataSourceConfigModel.C3p0DataSourceItem) {
			dataSourceProvider = new C3P0DataSourceProvider();
		} 
		
		dataSourceProvider.configure(dataSourceItem);
		
		return dataSourceProvider;
	}
	
	/**
	 * 根据数据源配置信息,创建数据源
	 */
	public static DataSource getDataSource(DataSourceConfigModel.DataSourceItem dataSourceItem) {
		
		// A new provider, and for C3P0 items a new pool, is built on every call, and nothing here
		// caches the result.
		IDataSourceProvider dsp = getDataSourceProvider(dataSourceItem);
		String datasourceName = dataSourceItem.getGroupName();
		DataSourceWrapper dataSourceWrapper = new DataSourceWrapper(dsp.getDataSource(), datasourceName);
		dataSourceWrapper.addAttribute(DataSourceWrapper.DATASOURCE_ATTRIBUTE_NAME, datasourceName);
		return dataSourceWrapper;
	}

}
