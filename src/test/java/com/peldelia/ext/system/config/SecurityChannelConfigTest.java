/*
 * Tests reading a channel's user credential from config/channels-security.xml under the home
 * directory, and that a plain password is written back to the file encrypted. The home property is
 * cleared in finally, so a failing assertion cannot leak it into other tests.
 */
package com.peldelia.ext.system.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.utility.CryptoUtil;

public class SecurityChannelConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void givesProtocolCredentialAndEncryptsPlainPassword() throws Exception {
		File file = new File(tmp.getRoot(), "config/channels-security.xml");
		// Two groups are named jms, and the expected user u3 shows that the later group wins.
		FileUtils.writeStringToFile(file, "<module><group name=\"jms\"><configValue key=\"user\">u1</configValue>"
				+ "<configValue key=\"password\">pw</configValue></group><group name=\"rmi\"><configValue key=\"user\">u2</configValue></group>"
				+ "<group name=\"jms\"><configValue key=\"user\">u3</configValue></group></module>", "UTF-8");
		System.setProperty("EOS_HOME", tmp.getRoot().getPath());
		try {
			Map<String, String> credential = SecurityChannelConfig.getChannelUserCredential("jms");
			assertEquals("u3", credential.get("user"));
			String password = credential.get("password");
			// The returned password carries a "{3DES}" prefix; the six characters after it are
			// stripped, and CryptoUtil decrypts the rest back to pw.
			assertTrue(password.startsWith("{3DES}"));
			assertEquals("pw", CryptoUtil.decrypt(password.substring(6)));
			// Reading the credential rewrites the file with the encrypted value in place of the
			// plain ">pw<" text.
			assertTrue(FileUtils.readFileToString(file, "UTF-8").contains(password));
			assertFalse(FileUtils.readFileToString(file, "UTF-8").contains(">pw<"));
			// A group that is not in the file yields an empty map, not null.
			assertTrue(SecurityChannelConfig.getChannelUserCredential("ftp").isEmpty());
		} finally {
			System.clearProperty("EOS_HOME");
		}
	}
}
