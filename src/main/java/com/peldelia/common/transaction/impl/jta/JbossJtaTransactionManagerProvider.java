/*
 * Supplies a Spring JtaTransactionManager to the provider base class. In afterPropertiesSet it
 * points the manager at the transaction manager and user transaction JNDI names read from the
 * config group.
 */
package com.peldelia.common.transaction.impl.jta;

import com.peldelia.ext.common.transaction.AbstractTransactionManagerProvider;

import org.springframework.jndi.JndiTemplate;
import org.springframework.transaction.jta.JtaTransactionManager;

public class JbossJtaTransactionManagerProvider extends AbstractTransactionManagerProvider {

	private static final String TM_JNDI = "java:/TransactionManager";
	
	public JbossJtaTransactionManagerProvider() {
		this(null);
	}
	
	/**
	 * A non-null template replaces the manager's JNDI lookup template; the no-argument constructor
	 * passes null and so keeps Spring's default.
	 */
	public JbossJtaTransactionManagerProvider(JndiTemplate template) {
		tm = new JtaTransactionManager();
		if (template != null) {
			((JtaTransactionManager)tm).setJndiTemplate(template);
		}
	}

	public void afterPropertiesSet(){
		super.afterPropertiesSet();
		// When the group names no transaction manager, java:/TransactionManager is used instead,
		// while the user transaction name is passed on even if it is null.
		String tm_jndi = configGroup.getTransactionmanager();
		if (tm_jndi == null) {
			tm_jndi = TM_JNDI;
		}
		String ut_jndi = configGroup.getUsertransaction();
		JtaTransactionManager jtm = ((JtaTransactionManager)tm);
		// 设置TransactionManagerName
		jtm.setTransactionManagerName(tm_jndi);
		jtm.setUserTransactionName(ut_jndi);
		// Autodetection is switched off so only the configured names are used, and
		// jtm.afterPropertiesSet runs last because Spring performs the JNDI lookups there.
		jtm.setAutodetectUserTransaction(false);
		jtm.afterPropertiesSet();
	}
}
