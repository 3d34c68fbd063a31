/*
 * Runs an intercepted method call inside a transaction begun on the shared transaction manager
 * with Spring's PROPAGATION_NOT_SUPPORTED constant. The commit sits in a finally block, so it runs
 * whether the call returns or throws. INSTANCE is a stateless singleton that callers share.
 */
package com.peldelia.ext.common.transaction;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.TransactionDefinition;

/**
 * Wraps MethodInvocation into a transaction.
 */

final class SuspendTransactionMethodInterceptor implements MethodInterceptor {
	
	public final static SuspendTransactionMethodInterceptor INSTANCE = new SuspendTransactionMethodInterceptor();

	public Object invoke(MethodInvocation invocation) throws Throwable {
		ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
		tm.begin(new int[]{TransactionDefinition.PROPAGATION_NOT_SUPPORTED});
		try {
			return invocation.proceed();
		} finally {
			tm.commit();
		}
	}
}
