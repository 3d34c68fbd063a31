package com.peldelia.common.connection.impl.datasource;

import com.allavan.common.connection.mbean.DataSourceConfigModel;
import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.common.connection.ExceptionConstant;
import com.peldelia.ext.common.connection.datasource.IDataSourceProvider;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.jndi.JndiTemplate;

/**
 * Looks the data source up in JNDI under the item's JNDI name.
 */
public class JNDIDataSourceProvider implements IDataSourceProvider {

	private String jndiName;

	private String dsName;

	/**
	 * Expects a JndiDataSourceItem.
	 */
	public void configure(DataSourceConfigModel.DataSourceItem dataSourceItem) {
		this.jndiName = ((DataSourceConfigModel.JndiDataSourceItem) dataSourceItem).getJndiName();
		this.dsName = dataSourceItem.getGroupName();
	}

	/**
	 * A name that is not bound, or bound to something else, fails with 13102001 naming the data
	 * source.
	 */
	public DataSource getDataSource() {
		try {
			return new JndiTemplate().lookup(jndiName, DataSource.class);
		} catch (NamingException e) {
			throw new EOSRuntimeException(ExceptionConstant.CANNOT_FOUND_DATASOURCE_13102001,
					new Object[] { dsName }, e);
		}
	}
}
