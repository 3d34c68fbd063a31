package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.mbean.TxManagerConfigModel;

/**
 * Builds a transaction manager from the transaction configuration: configure, then
 * afterPropertiesSet, then getTransactionManager.
 */
public interface ITransactionManagerProvider {

	public void configure(TxManagerConfigModel.TxManagerConfigGroup configGroup);

	public void afterPropertiesSet();

	public ITransactionManager getTransactionManager();
}
