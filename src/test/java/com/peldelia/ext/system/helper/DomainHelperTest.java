/*
 * Tests DomainHelper's lookups of the domain's servers, groups and targets, first against the
 * webapp's _srv home and then against a domain.xml written for the test. The domain state is
 * shared and static, so tearDown clears the EOS_HOME property and the ServerContext, and each test
 * starts from neither.
 */
package com.peldelia.ext.system.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.internal.system.domain.DomainManager;
import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.domain.mbean.DomainModel;
import com.allavan.system.server.mbean.ServerModel;

public class DomainHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty("EOS_HOME");
		ServerContext.clear();
	}

	@Test
	public void answersServersAndTargetsOfTheDomain() {
		// This is set before initDomain because the current server's admin port comes from it, as
		// the check below for 6300 shows.
		ServerContext.getInstance().setProperty("AdminPort", "6300");
		DomainHelper.initDomain("src/main/webapp/WEB-INF/_srv");
		ServerModel current = DomainHelper.getCurrentServer();
		// Two lookups by the same name answer distinct objects, so callers must compare servers by
		// name, not by identity.
		assertNotSame(current, DomainHelper.getServer(current.getName()));
		assertEquals("127.0.0.1", current.getIp());
		assertEquals(6300, current.getAdminPort());
		TargetEnv[] targets = DomainHelper.listTargets();
		assertEquals(1, targets.length);
		assertEquals(current.getName(), DomainHelper.getTarget(targets[0].getName(), false).getName());
		// With isGroup true, the lookup searches only the groups, so a server's name finds
		// nothing.
		assertNull(DomainHelper.getTarget(current.getName(), true));
		assertEquals(0, DomainHelper.listGroups().length);
	}

	@Test
	public void readsTheServersAndGroupsOfTheDomainFile() throws Exception {
		File file = new File(folder.newFolder("domain"), "domain.xml");
		// s1 stands alone, while s2 belongs to group g.
		Files.write(file.toPath(), ("<domain><server name=\"s1\" ip=\"10.0.0.1\" adminPort=\"6200\"/>"
				+ "<group name=\"g\"><server name=\"s2\" ip=\"10.0.0.2\" adminPort=\"6300\"/></group></domain>")
				.getBytes(StandardCharsets.UTF_8));
		DomainModel domain = DomainHelper.loadDomainFromConfig(file.getPath());
		// Group members are listed among the domain's servers in document order, each printed as
		// name(ip:adminPort).
		assertEquals("[s1(10.0.0.1:6200), s2(10.0.0.2:6300)]", domain.getServers().toString());
		assertEquals("g", domain.getGroups().get(0).getServers().get(0).getGroupName());
		try {
			DomainHelper.loadDomainFromConfig(new File(folder.getRoot(), "none.xml").getPath());
			fail("a missing domain file is read");
		} catch (IllegalStateException expected) {
		}
		// The current server is chosen by ServerName, so it must be set before initDomain reads
		// the domain.
		ServerContext.getInstance().setProperty("ServerName", "s2");
		// The file is at domain/domain.xml under this home.
		DomainHelper.initDomain(folder.getRoot().getPath());
		// After initDomain, DomainManager reports the same current server as DomainHelper.
		assertEquals("s2(10.0.0.2:6300)", DomainManager.getInstance().getCurrentServer().toString());
		assertEquals("g", DomainHelper.getCurrentServer().getGroupName());
		assertEquals(2, DomainHelper.listTargets().length);
	}
}
