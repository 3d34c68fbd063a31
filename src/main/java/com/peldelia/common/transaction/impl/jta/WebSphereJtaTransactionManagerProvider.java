/*
 * Obtains the application server's JTA TransactionManager through reflection on a server-specific
 * factory class, loaded by the thread's context class loader, and hands it to a Spring
 * JtaTransactionManager for the provider base class.
 */
package com.peldelia.common.transaction.impl.jta;

import com.peldelia.ext.common.transaction.AbstractTransactionManagerProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.transaction.TransactionManager;

import org.springframework.transaction.jta.JtaTransactionManager;

public class WebSphereJtaTransactionManagerProvider extends AbstractTransactionManagerProvider {

	public WebSphereJtaTransactionManagerProvider() 
			throws NoSuchMethodException, SecurityException, 
				ClassNotFoundException, IllegalAccessException, 
				IllegalArgumentException, InvocationTargetException {
		// WebSphere 专有代码, 通过反射的方式获取TransactionManager.
		Class clazz = Thread.currentThread().getContextClassLoader()
			.loadClass("com.ibm.ws.Transaction.TransactionManagerFactory");
		// The factory method is looked up with no parameters and invoked statically with a null
		// target. Any failure in loading, lookup or invocation leaves the constructor as one of
		// its declared exceptions.
		Method method = clazz.getMethod("getTransactionManager", (Class<?>[])null);
		TransactionManager manager = (TransactionManager) method.invoke(null, (Object[]) null);
		tm = new JtaTransactionManager(manager);
	}

}
