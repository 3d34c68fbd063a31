/*
 * Supplies a Spring WebLogicJtaTransactionManager to the provider base class, and finishes that
 * manager's own initialization after the base setup has run.
 */
package com.peldelia.common.transaction.impl.jta;

import com.peldelia.ext.common.transaction.AbstractTransactionManagerProvider;

import org.springframework.transaction.jta.WebLogicJtaTransactionManager;

public class WebLogicJtaTransactionManagerProvider extends AbstractTransactionManagerProvider {

	public WebLogicJtaTransactionManagerProvider() {
		tm = new WebLogicJtaTransactionManager();
	}

	public void afterPropertiesSet() {
		super.afterPropertiesSet();
		((WebLogicJtaTransactionManager)tm).afterPropertiesSet();
	}
}
