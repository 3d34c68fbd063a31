package com.allavan.common.transaction.mbean;

/**
 * Model of the transaction manager module.
 */
public class TxManagerConfigModel {

	private TxManagerConfigGroup txManagerConfigGroup = new TxManagerConfigGroup();

	public TxManagerConfigGroup getTxManagerConfigGroup() {
		return txManagerConfigGroup;
	}

	public static class TxManagerConfigGroup {

		/** Class name of the ITransactionManagerProvider. */
		private String provider;

		private String dataSourceName;

		/** JNDI name of the JTA TransactionManager. */
		private String transactionmanager;

		/** JNDI name of the JTA UserTransaction. */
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
