/*
 * Extends Spring's TransactionDefinition with setters so a definition can be edited. The Name
 * setters take constant names and throw IllegalArgumentException for unknown ones. getTarget and
 * setTarget expose an underlying definition, and clone returns this interface type.
 */
package com.allavan.common.transaction;

import org.springframework.transaction.TransactionDefinition;

/**
 * 可修改、可复制的事务定义。
 */
public interface ITransactionDefinition extends TransactionDefinition, Cloneable {

	public void setIsolationLevel(int isolationLevel);

	public void setIsolationLevelName(String constantName) throws IllegalArgumentException;

	public void setName(String name);

	public void setPropagationBehavior(int propagationBehavior);

	public void setPropagationBehaviorName(String constantName) throws IllegalArgumentException;

	public void setReadOnly(boolean readOnly);

	public void setTimeout(int timeout);

	/**
	 * @return 底层的事务定义
	 */
	public Object getTarget();

	public void setTarget(Object target);

	public ITransactionDefinition clone();
}
