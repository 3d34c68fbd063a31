package com.allavan.common.transaction;

import com.allavan.common.transaction.mbean.TxManagerConfigModel;
import com.peldelia.common.transaction.impl.datasource.DataSourceTransactionManagerProvider;
import com.peldelia.ext.common.transaction.ITransactionManagerProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Gives the transaction manager of the configured provider. The provider is built on first use:
 * configure, afterPropertiesSet, getTransactionManager.
 */
public class TransactionManagerFactory {

	private static TxManagerConfigModel.TxManagerConfigGroup configGroup;

	private static ITransactionManager transactionManager;

	private TransactionManagerFactory() {
	}

	/**
	 * Sets the configuration; the next getTransactionManager builds the manager from it.
	 */
	public static synchronized void setConfigGroup(TxManagerConfigModel.TxManagerConfigGroup group) {
		configGroup = group;
		transactionManager = null;
	}

	/**
	 * Without a configured provider, the data source provider of the configured (or "default")
	 * data source is used. Null when that data source is not registered.
	 */
	public static synchronized ITransactionManager getTransactionManager() {
		if (transactionManager == null) {
			TxManagerConfigModel.TxManagerConfigGroup group = configGroup == null
					? new TxManagerConfigModel.TxManagerConfigGroup() : configGroup;
			String provider = group.getProvider();
			if (provider == null || provider.trim().length() == 0) {
				provider = DataSourceTransactionManagerProvider.class.getName();
			}
			ITransactionManagerProvider tmProvider;
			try {
				tmProvider = (ITransactionManagerProvider) Class.forName(provider.trim(), true,
						TransactionManagerFactory.class.getClassLoader()).getDeclaredConstructor().newInstance();
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("cannot create transaction manager provider " + provider, e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create transaction manager provider " + provider, e);
			}
			tmProvider.configure(group);
			tmProvider.afterPropertiesSet();
			transactionManager = tmProvider.getTransactionManager();
		}
		return transactionManager;
	}
}
