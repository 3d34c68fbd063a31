/*
 * Builds and caches one ITransactionManager from the configuration group given to setConfigGroup.
 * Both methods synchronize on the class. setConfigGroup drops the cached manager, so the next
 * getTransactionManager rebuilds it. Without a group or a provider name,
 * DataSourceTransactionManagerProvider is used.
 */
package com.allavan.common.transaction;

import com.allavan.common.transaction.mbean.TxManagerConfigModel;
import com.peldelia.common.transaction.impl.datasource.DataSourceTransactionManagerProvider;
import com.peldelia.ext.common.transaction.ITransactionManagerProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * 提供所配置的提供者的事务管理器。提供者在首次使用时创建：依次调用configure、afterPropertiesSet、
 * getTransactionManager。
 */
public class TransactionManagerFactory {

	private static TxManagerConfigModel.TxManagerConfigGroup configGroup;

	private static ITransactionManager transactionManager;

	private TransactionManagerFactory() {
	}

	/**
	 * 设置配置；下一次getTransactionManager据此创建事务管理器
	 */
	public static synchronized void setConfigGroup(TxManagerConfigModel.TxManagerConfigGroup group) {
		configGroup = group;
		transactionManager = null;
	}

	/**
	 * 未配置提供者时，使用所配置（或"default"）数据源的数据源提供者；该数据源未注册时返回null
	 */
	public static synchronized ITransactionManager getTransactionManager() {
		if (transactionManager == null) {
			// A missing group is replaced by an empty one, so the provider always receives a
			// non-null group to configure.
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
			// If any of these steps throws, nothing is cached, and the next call starts over with
			// a new provider.
			tmProvider.configure(group);
			tmProvider.afterPropertiesSet();
			transactionManager = tmProvider.getTransactionManager();
		}
		return transactionManager;
	}
}
