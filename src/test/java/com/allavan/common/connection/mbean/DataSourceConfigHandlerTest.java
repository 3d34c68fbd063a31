/*
 * Tests DataSourceConfigHandler, which reads a DataSource module into a model, loads it into
 * DataSourceCache and writes it back. Configurations come from the shipped user-config.xml or from
 * temporary files built by module and group, and a mock JNDI context supplies looked-up sources.
 * Every loaded source is expected behind a DataSourceWrapper whose connections fail with licence
 * code 13102002, and tearDown stops the listener and empties the JNDI context so nothing carries
 * into the next test.
 */
package com.allavan.common.connection.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.transaction.CannotCreateTransactionException;

import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.common.transaction.mbean.TxManagerConfigHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;
import com.allavan.system.exception.EOSRuntimeException;
import com.mchange.v2.c3p0.C3P0Registry;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.connection.startup.ConnectionStartupListener;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

public class DataSourceConfigHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() throws Exception {
		new ConnectionStartupListener().stop(null);
		// Replaces the activated JNDI context with an empty one, dropping bindings made by a test.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder();
	}

	/**
	 * Wraps the groups in one application file under the temporary folder and returns its
	 * DataSource module as the one-element array toModel takes.
	 */
	private Module[] module(String groups) throws Exception {
		File file = folder.newFile();
		FileUtils.write(file, "<application><module name=\"DataSource\">" + groups + "</module></application>",
				StandardCharsets.UTF_8);
		return new Module[] { Configuration.initConfiguration(file).getModule("DataSource") };
	}

	/**
	 * Takes alternating keys and values: group("x", "A", "1") gives a group x with configValue A
	 * set to 1; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static String group(String name, String... keyValues) {
		StringBuilder sb = new StringBuilder("<group name=\"" + name + "\">");
		for (int i = 0; i < keyValues.length; i += 2) {
			sb.append("<configValue key=\"" + keyValues[i] + "\">" + keyValues[i + 1] + "</configValue>");
		}
		return sb.append("</group>").toString();
	}

	private static void assertUnlicensed(String alias) throws Exception {
		DataSource ds = DataSourceCache.getDataSource(alias);
		assertEquals(alias, ((DataSourceWrapper) ds).getAttribute("datasource_name"));
		// fail raises AssertionError, which the catch below does not take, so a granted connection
		// fails the test.
		try (Connection c = ds.getConnection()) {
			fail("the licence check let " + alias + " through");
		} catch (EOSRuntimeException e) {
			assertEquals("13102002", e.getCode());
			assertEquals(alias, e.getParams()[0]);
		}
	}

	/**
	 * On the shipped user-config.xml: the c3p0 group is pooled and registered; its use, by
	 * connection or by transaction, ends in the licence error; stop destroys the pool.
	 */
	@Test
	public void shippedGroupIsRegisteredBehindTheLicenceAndStopDestroysItsPool() throws Exception {
		// The path is relative, so the test must run from the project root.
		Configuration config = Configuration.initConfiguration(new File("src/main/webapp/WEB-INF/_srv/config/user-config.xml"));
		DataSourceConfigHandler handler = new DataSourceConfigHandler(new Configuration[] { config });
		// Pools are counted before and after, since other pooled sources may already be
		// registered.
		int pools = C3P0Registry.getPooledDataSources().size();
		handler.toLoad(handler.toModel(new Module[] { config.getModule("DataSource") }));
		TxManagerConfigHandler txHandler = new TxManagerConfigHandler(new Configuration[] { config });
		// The transaction manager loads from the same file, so its begin below runs into the same
		// licence check.
		txHandler.toLoad(txHandler.toModel(new Module[] { config.getModule("TxManager") }));

		assertEquals(pools + 1, C3P0Registry.getPooledDataSources().size());
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, DataSourceCache.getTransactionIsolation("default"));
		assertUnlicensed("default");
		try {
			TransactionManagerFactory.getTransactionManager().begin();
			fail();
		} catch (CannotCreateTransactionException e) {
			// The licence error arrives as the cause of Spring's CannotCreateTransactionException.
			assertEquals("13102002", ((EOSRuntimeException) e.getCause()).getCode());
		}
		txHandler.toUnload();

		new ConnectionStartupListener().stop(null);
		// Stop closes the pool and drops the cache entries; an alias without a source reports
		// isolation -1.
		assertEquals(pools, C3P0Registry.getPooledDataSources().size());
		assertNull(DataSourceCache.getDataSource("default"));
		assertEquals(-1, DataSourceCache.getTransactionIsolation("default"));
	}

	@Test
	public void jndiGroupIsLookedUpAndAnUnboundNameFails() throws Exception {
		JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL("jdbc:h2:mem:jndi");
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/h2", h2);
		DataSourceConfigHandler handler = new DataSourceConfigHandler(new Configuration[0]);
		DataSourceConfigModel model = handler.toModel(module(group("missing", "Jndi-Name", "java:comp/env/jdbc/none")
				+ group("jndi", "Jndi-Name", "java:comp/env/jdbc/h2")));
		// A Jndi-Name key makes the item a JndiDataSourceItem.
		assertTrue(model.getDataSourceItems().get(0) instanceof DataSourceConfigModel.JndiDataSourceItem);
		// the unbound name is refused on its own; the group after it is still registered
		handler.toLoad(model);
		assertNull(DataSourceCache.getDataSource("missing"));
		DataSource ds = DataSourceCache.getDataSource("jndi");
		assertUnlicensed("jndi");
		// The cache keeps the looked-up data source behind the check.
		assertFalse(ds == h2);
	}

	@Test
	public void badValuesFailWhileReading() throws Exception {
		DataSourceConfigHandler handler = new DataSourceConfigHandler(new Configuration[0]);
		try {
			// An unknown isolation name is refused while reading, with IllegalArgumentException
			// from toModel.
			handler.toModel(module(group("x", "Transaction-Isolation", "ISOLATION_NONE")));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A non-numeric pool size passes toModel; toLoad then skips x without throwing.
		DataSourceConfigModel model = handler.toModel(
				module(group("x", "C3p0-DriverClass", "org.h2.Driver", "C3p0-PoolSize", "ten")));
		handler.toLoad(model);
		assertNull(DataSourceCache.getDataSource("x"));
		// A module with no groups gives an empty item list.
		model = handler.toModel(new Module[] { new Module("DataSource") });
		assertTrue(model.getDataSourceItems().isEmpty());
		Module written = new Module("DataSource");
		DataSourceConfigModel.C3p0DataSourceItem item = new DataSourceConfigModel.C3p0DataSourceItem();
		item.setGroupName("y");
		item.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		model.addDataSourceItem(item);
		// toModule writes the isolation back as its ISOLATION_ name, the form the reader accepts.
		handler.toModule(model, new Module[] { written });
		assertEquals("ISOLATION_READ_COMMITTED", written.getConfigValue("y", "Transaction-Isolation"));
	}
}
