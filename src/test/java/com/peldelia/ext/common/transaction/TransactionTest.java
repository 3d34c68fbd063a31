/*
 * Tests the transaction managers that TransactionManagerFactory builds from a config group, over
 * H2 databases "a" and "b", each re-registered with an empty table T before every test. manager
 * installs a group naming a provider class and a data source alias, with a null provider giving a
 * manager for the single alias. insert writes through ConnectionHelper so it joins whatever
 * transaction is bound, and Registry.count reads over a separate connection, showing only what was
 * committed. tearDown stops the connection start-up listener and removes the config group so that
 * no manager carries over.
 */
package com.peldelia.ext.common.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionSystemException;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.common.transaction.mbean.TxManagerConfigModel.TxManagerConfigGroup;
import com.peldelia.common.transaction.impl.datasource.DataSourceTransactionManagerSetProvider;
import com.peldelia.common.transaction.impl.jta.JbossJtaTransactionManagerProvider;
import com.peldelia.common.transaction.impl.jta.WebLogicJtaTransactionManagerProvider;
import com.peldelia.common.transaction.impl.jta.WebSphereJtaTransactionManagerProvider;
import com.peldelia.ext.common.connection.datasource.Registry;
import com.peldelia.ext.common.connection.startup.ConnectionStartupListener;

public class TransactionTest {

	public interface Writer {
		void write(String alias, int id) throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		Registry.putH2("a");
		Registry.putH2("b");
	}

	@After
	public void tearDown() {
		new ConnectionStartupListener().stop(null);
		TransactionManagerFactory.setConfigGroup(null);
	}

	private static ITransactionManager manager(String provider, String alias) {
		TxManagerConfigGroup group = new TxManagerConfigGroup();
		group.setProvider(provider);
		group.setDataSourceName(alias);
		TransactionManagerFactory.setConfigGroup(group);
		return TransactionManagerFactory.getTransactionManager();
	}

	static void insert(String alias, int id) throws Exception {
		try (Connection c = ConnectionHelper.getConnection(alias);
				PreparedStatement insert = c.prepareStatement("insert into T values (?)")) {
			insert.setInt(1, id);
			insert.execute();
		}
	}

	/** On one data source, commit keeps and rollback drops the rows written by alias. */
	@Test
	public void commitKeepsAndRollbackDropsRows() throws Exception {
		ITransactionManager tm = manager(null, "a");
		tm.begin();
		insert("a", 1);
		assertEquals(ITransactionManager.Status.STATUS_ACTIVE, tm.getStatus());
		// Rolling back drops row 1, leaving "a" empty.
		tm.rollback();
		assertEquals(0, Registry.count("a"));
		tm.begin(TransactionDefinition.PROPAGATION_REQUIRED, Connection.TRANSACTION_SERIALIZABLE);
		try (Connection c = ConnectionHelper.getConnection("a")) {
			// A connection taken inside the transaction carries the isolation level passed to
			// begin.
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
		}
		insert("a", 2);
		tm.commit();
		// Only row 2 was committed, so the count is 1 and no transaction remains.
		assertEquals(1, Registry.count("a"));
		assertEquals(ITransactionManager.Status.STATUS_NO_TRANSACTION, tm.getStatus());
	}

	@Test
	public void rollbackOnlyAndNesting() throws Exception {
		ITransactionManager tm = manager(null, "a");
		// Without a transaction, completion and marking do nothing.
		tm.commit();
		tm.rollback();
		tm.setRollbackOnly();
		assertEquals(ITransactionManager.Status.STATUS_NO_TRANSACTION, tm.getStatus());
		tm.begin();
		insert("a", 1);
		tm.setRollbackOnly();
		// Marking rollback-only inside a transaction changes its status, and the commit that
		// follows rolls back and throws IllegalStateException, so row 1 is lost.
		assertEquals(ITransactionManager.Status.STATUS_MARKED_ROLLBACK, tm.getStatus());
		try {
			tm.commit();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals(0, Registry.count("a"));

		tm.begin();
		insert("a", 2);
		// REQUIRES_NEW suspends the outer transaction, so the inner commit keeps row 3 whatever
		// happens to the outer one.
		tm.begin(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		insert("a", 3);
		tm.commit();
		tm.begin();
		insert("a", 4);
		tm.setRollbackOnly();
		// The inner transaction joined the outer one: both commits roll back and say so.
		for (int i = 0; i < 2; i++) {
			try {
				tm.commit();
				fail();
			} catch (IllegalStateException expected) {
			}
		}
		assertEquals(ITransactionManager.Status.STATUS_NO_TRANSACTION, tm.getStatus());
		// Rows 2 and 4 roll back with the outer transaction, so the single row left is row 3 from
		// the REQUIRES_NEW transaction.
		assertEquals(1, Registry.count("a"));
	}

	/** On all data sources, rollback drops and commit keeps the rows of each. */
	@Test
	public void allDataSourcesCommitAndRollBackTogether() throws Exception {
		// The set provider with no alias covers every registered data source, and it keeps one
		// transaction status per alias. An alias it has never seen gives null.
		ITransactionManager tm = manager(DataSourceTransactionManagerSetProvider.class.getName(), null);
		tm.begin();
		insert("a", 1);
		insert("b", 1);
		assertNotNull(((IExtendedTransactionManager) tm).getTransactionStatus("b"));
		tm.rollback();
		// One rollback drops the rows written to both databases, so the sum of their counts is 0.
		assertEquals(0, Registry.count("a") + Registry.count("b"));
		tm.begin();
		insert("a", 2);
		insert("b", 2);
		tm.commit();
		tm.begin();
		tm.rollback();
		// The empty transaction's rollback leaves the committed rows alone: one in each database,
		// 2 in all.
		assertEquals(2, Registry.count("a") + Registry.count("b"));
		assertNull(((IExtendedTransactionManager) tm).getTransactionStatus("none"));
	}

	/** The suspended call's write survives the outer rollback. */
	@Test
	public void suspendedCallSurvivesOuterRollback() throws Exception {
		ITransactionManager tm = manager(null, "a");
		ProxyFactory factory = new ProxyFactory(new Writer() {
			public void write(String alias, int id) throws Exception {
				insert(alias, id);
			}
		});
		// The interceptor suspends the caller's transaction around each proxied call, so writer's
		// row 2 is written and kept outside it while the outer rollback drops only row 1.
		factory.addAdvice(SuspendTransactionMethodInterceptor.INSTANCE);
		Writer writer = (Writer) factory.getProxy();
		tm.begin();
		insert("a", 1);
		writer.write("a", 2);
		tm.rollback();
		assertEquals(1, Registry.count("a"));
	}

	/** JTA from a transaction manager and user transaction bound in JNDI. */
	@Test
	public void jtaProviderRunsOverJndiManager() throws Exception {
		// Both property names point the JTA object store at target/ObjectStore.
		System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "target/ObjectStore");
		System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "target/ObjectStore");
		TransactionManager jta = com.arjuna.ats.jta.TransactionManager.transactionManager();
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		// The provider finds the transaction manager and the user transaction through these JNDI
		// names, and the finally block clears the bindings so later tests find none.
		jndi.bind("java:/TransactionManager", jta);
		jndi.bind("java:comp/UserTransaction", com.arjuna.ats.jta.UserTransaction.userTransaction());
		try {
			TxManagerConfigGroup group = new TxManagerConfigGroup();
			group.setProvider(JbossJtaTransactionManagerProvider.class.getName());
			group.setUsertransaction("java:comp/UserTransaction");
			TransactionManagerFactory.setConfigGroup(group);
			ITransactionManager tm = TransactionManagerFactory.getTransactionManager();
			tm.begin();
			// Operations on tm reach the JTA manager directly, so its status moves to active, no
			// transaction and marked rollback in step with tm.
			assertEquals(Status.STATUS_ACTIVE, jta.getStatus());
			tm.commit();
			assertEquals(Status.STATUS_NO_TRANSACTION, jta.getStatus());
			tm.begin();
			tm.setRollbackOnly();
			assertEquals(Status.STATUS_MARKED_ROLLBACK, jta.getStatus());
			try {
				tm.commit();
				fail();
			} catch (IllegalStateException expected) {
			}
			assertEquals(Status.STATUS_NO_TRANSACTION, jta.getStatus());
		} finally {
			jndi.clear();
		}
	}

	@Test
	public void serverProvidersFailWithoutTheirServers() {
		try {
			// Without server classes the WebSphere provider throws IllegalStateException caused by
			// ClassNotFoundException, and the WebLogic provider throws TransactionSystemException
			// naming WebLogic. A data source alias that does not exist gives a null manager.
			manager(WebSphereJtaTransactionManagerProvider.class.getName(), null);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
		try {
			manager(WebLogicJtaTransactionManagerProvider.class.getName(), null);
			fail();
		} catch (TransactionSystemException e) {
			assertTrue(e.getMessage().contains("WebLogic"));
		}
		assertNull(manager(null, "nothing"));
	}
}
