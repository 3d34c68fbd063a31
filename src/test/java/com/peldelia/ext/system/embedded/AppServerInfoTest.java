/*
 * Checks that AppServerInfo reports tomcat 9.0 when org.apache.catalina.util.ServerInfo answers
 * Apache Tomcat/9.0.85.
 */
package com.peldelia.ext.system.embedded;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppServerInfoTest {

	@Test
	public void tellsTheContainerFromItsVersionClass() {
		assertEquals("tomcat 9.0", AppServerInfo.getInstance().getAppServerInfo());
	}
}
