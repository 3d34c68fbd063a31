/*
 * Holds one item per data source alias, in the order added. DataSourceItem carries the settings
 * shared by both kinds: alias, isolation level, test SQL and retry count. JndiDataSourceItem adds
 * a JNDI name, and C3p0DataSourceItem adds driver, URL, credentials and pool sizes.
 * DataSourceConfigHandler fills and reads this model.
 */
package com.allavan.common.connection.mbean;

import com.peldelia.ext.common.connection.datasource.DataSourceCache;

import java.util.ArrayList;
import java.util.List;

/**
 * DataSource模块的模型：每个组一项，组名即数据源别名。
 */
public class DataSourceConfigModel {

	/**
	 * Insertion order is kept. getDataSourceItems returns this live list, so callers that modify
	 * it change the model.
	 */
	private List<DataSourceItem> dataSourceItems = new ArrayList<DataSourceItem>();

	public List<DataSourceItem> getDataSourceItems() {
		return dataSourceItems;
	}

	public void addDataSourceItem(DataSourceItem item) {
		dataSourceItems.add(item);
	}

	/**
	 * Base item. The handler tells the two kinds apart with instanceof and treats any non-JNDI
	 * item as c3p0.
	 */
	public static class DataSourceItem {

		/**
		 * Alias under which the data source is registered, taken from the configuration group
		 * name.
		 */
		private String groupName;

		/** JDBC事务隔离级别；-1表示沿用驱动的缺省级别 */
		private int transactionIsolation = DataSourceCache.DEFAULT_TRANSACTION_ISOLATION;

		/**
		 * SQL used to test a connection; it is applied to the data source only when
		 * retryConnectCount is positive.
		 */
		private String testConnectSql;

		/** 放弃前测试查询的次数；0或以下不做测试 */
		private int retryConnectCount = -1;

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public int getTransactionIsolation() {
			return transactionIsolation;
		}

		public void setTransactionIsolation(int transactionIsolation) {
			this.transactionIsolation = transactionIsolation;
		}

		public String getTestConnectSql() {
			return testConnectSql;
		}

		public void setTestConnectSql(String testConnectSql) {
			this.testConnectSql = testConnectSql;
		}

		public int getRetryConnectCount() {
			return retryConnectCount;
		}

		public void setRetryConnectCount(int retryConnectCount) {
			this.retryConnectCount = retryConnectCount;
		}
	}

	public static class JndiDataSourceItem extends DataSourceItem {

		private String jndiName;

		public String getJndiName() {
			return jndiName;
		}

		public void setJndiName(String jndiName) {
			this.jndiName = jndiName;
		}
	}

	/**
	 * All values, pool sizes included, are kept as the unparsed configuration text and written
	 * back unchanged.
	 */
	public static class C3p0DataSourceItem extends DataSourceItem {

		private String c3p0DriverClass;

		private String c3p0Url;

		private String c3p0Username;

		private String c3p0Password;

		private String c3p0Poolsize;

		private String c3p0Minpoolsize;

		private String c3p0Maxpoolsize;

		public String getC3p0DriverClass() {
			return c3p0DriverClass;
		}

		public void setC3p0DriverClass(String c3p0DriverClass) {
			this.c3p0DriverClass = c3p0DriverClass;
		}

		public String getC3p0Url() {
			return c3p0Url;
		}

		public void setC3p0Url(String c3p0Url) {
			this.c3p0Url = c3p0Url;
		}

		public String getC3p0Username() {
			return c3p0Username;
		}

		public void setC3p0Username(String c3p0Username) {
			this.c3p0Username = c3p0Username;
		}

		public String getC3p0Password() {
			return c3p0Password;
		}

		public void setC3p0Password(String c3p0Password) {
			this.c3p0Password = c3p0Password;
		}

		public String getC3p0Poolsize() {
			return c3p0Poolsize;
		}

		public void setC3p0Poolsize(String c3p0Poolsize) {
			this.c3p0Poolsize = c3p0Poolsize;
		}

		public String getC3p0Minpoolsize() {
			return c3p0Minpoolsize;
		}

		public void setC3p0Minpoolsize(String c3p0Minpoolsize) {
			this.c3p0Minpoolsize = c3p0Minpoolsize;
		}

		public String getC3p0Maxpoolsize() {
			return c3p0Maxpoolsize;
		}

		public void setC3p0Maxpoolsize(String c3p0Maxpoolsize) {
			this.c3p0Maxpoolsize = c3p0Maxpoolsize;
		}
	}
}
