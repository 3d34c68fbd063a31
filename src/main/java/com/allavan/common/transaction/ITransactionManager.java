/*
 * Controls the current thread's transaction. begin takes optional Spring propagation and isolation
 * constants, followed by commit or rollback. setRollbackOnly marks the transaction, and getStatus
 * reports one of four states.
 */
package com.allavan.common.transaction;

/**
 * 当前线程的事务管理器。
 */
public interface ITransactionManager {

	/**
	 * 当前事务的状态
	 */
	public enum Status {
		STATUS_ACTIVE, STATUS_MARKED_ROLLBACK, STATUS_COMPLETED, STATUS_NO_TRANSACTION
	}

	/**
	 * 开始一个事务
	 * 
	 * @param transactionAttributes
	 *            可选的传播行为与隔离级别，取Spring的TransactionDefinition中的常量
	 */
	public void begin(int... transactionAttributes);

	public void commit();

	public void rollback();

	public void setRollbackOnly();

	public Status getStatus();
}
