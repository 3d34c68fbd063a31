package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.ITransactionManager;

import org.springframework.transaction.TransactionStatus;

/**
 * A transaction manager that also gives the Spring status of a data source's transaction.
 */
public interface IExtendedTransactionManager extends ITransactionManager {

	public TransactionStatus getTransactionStatus(String dsName);
}
