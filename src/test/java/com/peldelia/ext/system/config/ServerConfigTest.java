/*
 * Tests that ServerConfig saves to config/config.xml under its home and reads back through the
 * static getInstance, which resolves ${...} placeholders and decrypts the password on request. The
 * after-hook clears the cached instance and both system properties.
 */
package com.peldelia.ext.system.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.exception.CommonException;

public class ServerConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// getInstance keeps a static instance, so it has to be cleared for the next test to read
		// its own file.
		ServerConfig.clear();
		System.clearProperty("EOS_HOME");
		System.clearProperty("sc.test.dir");
	}

	@Test
	public void savesAndReadsBackWithPlaceholders() throws Exception {
		String home = tmp.getRoot().getAbsolutePath();
		ServerConfig config = new ServerConfig();
		config.setEosHome(home);
		config.setAppServerType("tomcat");
		// One placeholder is set as a system property before the read, and the other is never set;
		// the missing one is expected to become the literal text "null".
		config.setAttribute("logDir", "${sc.test.dir}/logs and ${sc.test.missing}");
		config.setPassword("secret");
		config.addListener(new ServiceListenerConfig("l", "a.B"));
		config.save();
		assertTrue(FileUtils.readFileToString(new File(home, "config/config.xml"), "UTF-8").contains("className=\"a.B\""));

		// The properties are set only after save, so the saved file keeps the raw placeholder text
		// and resolution happens on read.
		System.setProperty("EOS_HOME", home);
		System.setProperty("sc.test.dir", "/data");
		ServerConfig read = ServerConfig.getInstance();
		assertEquals("tomcat", read.getAppServerType());
		assertEquals("/data/logs and null", read.getAttribute("logDir"));
		// The stored password is expected to differ from the plain text, and only
		// getDecryptedPassword returns "secret".
		assertNotEquals("secret", read.getPassword());
		assertEquals("secret", read.getDecryptedPassword());
		assertEquals("a.B", read.getListeners().get(0).getClassName());
		assertEquals(home, read.getEosHome());
	}

	@Test(expected = CommonException.class)
	public void missingFileFails() {
		// The folder has no config/config.xml, so load is expected to throw CommonException.
		ServerConfig.load(tmp.getRoot().getAbsolutePath());
	}
}
