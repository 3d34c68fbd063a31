package com.allavan.common.transaction;

/**
 * Transaction manager of the current thread.
 */
public interface ITransactionManager {

	/**
	 * Status of the current transaction.
	 */
	public enum Status {
		STATUS_ACTIVE, STATUS_MARKED_ROLLBACK, STATUS_COMPLETED, STATUS_NO_TRANSACTION
	}

	/**
	 * Begins a transaction.
	 * 
	 * @param transactionAttributes
	 *            optional propagation and isolation, as the constants of Spring's
	 *            TransactionDefinition
	 */
	public void begin(int... transactionAttributes);

	public void commit();

	public void rollback();

	public void setRollbackOnly();

	public Status getStatus();
}
