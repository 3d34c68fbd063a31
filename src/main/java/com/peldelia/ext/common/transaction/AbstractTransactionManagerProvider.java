package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.mbean.TxManagerConfigModel;
import com.peldelia.common.transaction.impl.DefaultTransactionManager;

import org.springframework.transaction.PlatformTransactionManager;

/**
 * Base of the providers over a Spring transaction manager: subclasses create tm and, in
 * afterPropertiesSet, set it up (or clear it when it cannot work).
 */
public abstract class AbstractTransactionManagerProvider implements ITransactionManagerProvider {

	protected PlatformTransactionManager tm;

	protected TxManagerConfigModel.TxManagerConfigGroup configGroup;

	private ITransactionManager transactionManager;

	public void configure(TxManagerConfigModel.TxManagerConfigGroup configGroup) {
		this.configGroup = configGroup;
	}

	public void afterPropertiesSet() {
	}

	/**
	 * @return a DefaultTransactionManager over tm, or null when there is no tm
	 */
	public ITransactionManager getTransactionManager() {
		if (transactionManager == null && tm != null) {
			transactionManager = new DefaultTransactionManager(tm);
		}
		return tm == null ? null : transactionManager;
	}
}
