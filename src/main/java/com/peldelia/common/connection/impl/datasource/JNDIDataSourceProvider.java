/*
 * Resolves a configured data source from JNDI: configure stores the JNDI name and group name, then
 * each getDataSource call does a fresh lookup.
 */
package com.peldelia.common.connection.impl.datasource;

import com.allavan.common.connection.mbean.DataSourceConfigModel;
import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.common.connection.ExceptionConstant;
import com.peldelia.ext.common.connection.datasource.IDataSourceProvider;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.jndi.JndiTemplate;

/**
 * 按配置项的JNDI名从JNDI中查找数据源。
 */
public class JNDIDataSourceProvider implements IDataSourceProvider {

	private String jndiName;

	private String dsName;

	/**
	 * 配置项应为JndiDataSourceItem
	 */
	public void configure(DataSourceConfigModel.DataSourceItem dataSourceItem) {
		// Any other item type fails here with ClassCastException; configure must run before
		// getDataSource.
		this.jndiName = ((DataSourceConfigModel.JndiDataSourceItem) dataSourceItem).getJndiName();
		this.dsName = dataSourceItem.getGroupName();
	}

	/**
	 * 名称未绑定或绑定的不是数据源时，以13102001报错，消息中带数据源名
	 */
	public DataSource getDataSource() {
		try {
			// A new JndiTemplate per call means nothing from an earlier lookup is cached.
			return new JndiTemplate().lookup(jndiName, DataSource.class);
		} catch (NamingException e) {
			throw new EOSRuntimeException(ExceptionConstant.CANNOT_FOUND_DATASOURCE_13102001,
					new Object[] { dsName }, e);
		}
	}
}
