package com.allavan.common.transaction;

import org.springframework.transaction.TransactionDefinition;

/**
 * A transaction definition that can be changed and copied.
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
	 * @return the underlying definition
	 */
	public Object getTarget();

	public void setTarget(Object target);

	public ITransactionDefinition clone();
}
