/*
 * Wraps the single TxManager configuration group. The group is created with the model, so it is
 * never null, and handlers fill it in place.
 */
package com.allavan.common.transaction.mbean;

/**
 * 事务管理器模块的模型。
 */
public class TxManagerConfigModel {

	private TxManagerConfigGroup txManagerConfigGroup = new TxManagerConfigGroup();

	public TxManagerConfigGroup getTxManagerConfigGroup() {
		return txManagerConfigGroup;
	}

	/**
	 * Each field holds the raw configuration text, or null when the key was absent.
	 */
	public static class TxManagerConfigGroup {

		/** ITransactionManagerProvider的类名 */
		private String provider;

		private String dataSourceName;

		/** JTA TransactionManager的JNDI名 */
		private String transactionmanager;

		/** JTA UserTransaction的JNDI名 */
		private String usertransaction;

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		public String getDataSourceName() {
			return dataSourceName;
		}

		public void setDataSourceName(String dataSourceName) {
			this.dataSourceName = dataSourceName;
		}

		public String getTransactionmanager() {
			return transactionmanager;
		}

		public void setTransactionmanager(String transactionmanager) {
			this.transactionmanager = transactionmanager;
		}

		public String getUsertransaction() {
			return usertransaction;
		}

		public void setUsertransaction(String usertransaction) {
			this.usertransaction = usertransaction;
		}
	}
}
