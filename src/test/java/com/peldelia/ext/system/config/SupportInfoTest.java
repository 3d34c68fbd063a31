/*
 * Checks the support table that ships with SupportInfo: product family, app server versions, and
 * database types with their drivers.
 */
package com.peldelia.ext.system.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SupportInfoTest {

	@Test
	public void shippedTableAnswersServersAndDatabases() {
		SupportInfo info = SupportInfo.getInstance();
		// Each getInstance call is expected to return a new object, not a shared one.
		assertNotSame(info, SupportInfo.getInstance());
		assertTrue(info.isSupportedProductFamily("Peldelia EOS"));
		assertArrayEquals(new String[] { "9.2", "10.0", "10.3" }, info.getSupportedAppServerVersios("weblogic"));
		assertTrue(info.isSupportedServerVersion("tomcat", "5.5.20"));
		assertFalse(info.isSupportedServerVersion("tomcat", "9.0"));
		// A server type not in the table accepts any version, even null, while "glassfish" with an
		// empty version is rejected.
		assertTrue(info.isSupportedServerVersion("other", null));
		assertFalse(info.isSupportedServerVersion("glassfish", ""));
		// The table is expected to hold six database entries.
		assertEquals(6, info.getSupportedDBInfos().length);
		// The wildcard form "10.x" is accepted as a version.
		assertTrue(info.isSupportedDBVersion(SupportInfo.DATABASE_TYPE_ORACLE, "10.x"));
		assertFalse(info.isSupportedDBVersion(SupportInfo.DATABASE_TYPE_MYSQL, "8.0"));
		assertEquals("com.ibm.db2.jcc.DB2Driver",
				info.getSupportedDBInfo(SupportInfo.DATABASE_TYPE_DB2).getSupportedDriver("IBM DB2 Driver(Type4)").getDriverName());
	}
}
