/*
 * Tests getting JDBC connections by data-source alias: isolation per alias, error codes for
 * unknown names, contribution name mappings and the retry loop of DataSourceWrapper. Data sources
 * come from Registry.putH2 and an H2 in-memory database, and tearDown stops
 * ConnectionStartupListener after each test, which the mapping test shows also drops added
 * mappings.
 */
package com.allavan.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.datasource.DelegatingDataSource;

import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.common.connection.datasource.ContributionDSNameMappingsProvider;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.connection.datasource.IContributionDSNameMappings;
import com.peldelia.ext.common.connection.datasource.Registry;
import com.peldelia.ext.common.connection.startup.ConnectionStartupListener;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

public class ConnectionHelperTest {

	@After
	public void tearDown() {
		// Runs after every test, so aliases and mappings added by one test are not seen by the
		// next.
		new ConnectionStartupListener().stop(null);
	}

	/** A connection by alias runs SQL with the alias's isolation, on two databases. */
	@Test
	public void connectionByAliasRunsSqlWithItsIsolation() throws Exception {
		Registry.putH2("a");
		Registry.putH2("default");
		// Only "a" gets SERIALIZABLE; the default connection below is expected at READ_COMMITTED.
		DataSourceCache.putTransactionIsolation("a", Connection.TRANSACTION_SERIALIZABLE);
		try (Connection c = SimpleConnectionHelper.getConnection("a")) {
			c.createStatement().execute("insert into T values (1)");
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
		}
		try (Connection c = ConnectionHelper.getConnection()) {
			assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
		}
		// The counts show the insert reached a's database and not the default one.
		assertEquals(1, Registry.count("a"));
		assertEquals(0, Registry.count("default"));
	}

	@Test
	public void unknownAndBlankNamesFail() {
		try {
			ConnectionHelper.getConnection("nothing");
			fail();
		} catch (EOSRuntimeException e) {
			// An unknown name gives code 13102001 with the name as first parameter, while a blank
			// name through SimpleConnectionHelper ends in NullPointerException.
			assertEquals("13102001", e.getCode());
			assertEquals("nothing", e.getParams()[0]);
		}
		try {
			SimpleConnectionHelper.getConnection(" ");
			fail();
		} catch (NullPointerException expected) {
		}
	}

	/** A contribution's local name reaches its alias; other names stay as they are. */
	@Test
	public void contributionNamesMapToAliases() throws Exception {
		Registry.putH2("b");
		IContributionDSNameMappings mappings = ContributionDSNameMappingsProvider.getContributionDSMappings();
		mappings.addDataSourceAlias("shop", "orders", "b");
		try (Connection c = ConnectionHelper.getConnection(mappings.getDataSourceName("shop", "orders"))) {
			c.createStatement().execute("insert into T values (6)");
		}
		assertEquals(1, Registry.count("b"));
		// A contribution without a mapping gets the local name back unchanged.
		assertEquals("orders", mappings.getDataSourceName("other", "orders"));
		new ConnectionStartupListener().stop(null);
		assertEquals("orders", ContributionDSNameMappingsProvider.getContributionDSMappings().getDataSourceName("shop", "orders"));
	}

	/** The wrapper retries until the test SQL passes, also when getting the connection fails. */
	@Test
	public void validatedConnectionRetries() throws Exception {
		final JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL("jdbc:h2:mem:retry");
		final AtomicInteger attempts = new AtomicInteger();
		DataSourceWrapper wrapper = new DataSourceWrapper(new DelegatingDataSource(h2) {
			public Connection getConnection() throws SQLException {
				// The delegate fails on calls 1 and 2 and succeeds from call 3 on; the counter is
				// reset between cases.
				if (attempts.incrementAndGet() <= 2) {
					throw new SQLException("down " + attempts.get());
				}
				return h2.getConnection();
			}
		}, "retry");
		// The count is total attempts: with 2, calls 1 and 2 both fail, and the RuntimeException's
		// cause is the last failure.
		wrapper.setRetryConnectCount(2);
		wrapper.setTestConnectSql("select 1");
		try (Connection c = wrapper.getConnection()) {
			fail();
		} catch (RuntimeException e) {
			assertEquals("cannot get a available connection!", e.getMessage());
			assertTrue(e.getCause().getMessage().contains("down 2"));
		}
		assertEquals(2, attempts.get());
		attempts.set(0);
		// With 3, calls 1 and 2 fail and call 3 returns a working connection.
		wrapper.setRetryConnectCount(3);
		try (Connection c = wrapper.getConnection()) {
			assertTrue(c.createStatement().executeQuery("select 1").next());
		}
		assertEquals(3, attempts.get());
		// With 0 there is a single attempt and its SQLException comes out unwrapped.
		wrapper.setRetryConnectCount(0);
		attempts.set(0);
		try {
			wrapper.getConnection();
			fail();
		} catch (SQLException e) {
			assertEquals("down 1", e.getMessage());
		}
	}
}
