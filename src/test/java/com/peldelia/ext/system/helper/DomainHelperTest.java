package com.peldelia.ext.system.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.server.mbean.ServerModel;

public class DomainHelperTest {

	@After
	public void tearDown() {
		System.clearProperty("EOS_HOME");
		ServerContext.clear();
	}

	@Test
	public void answersServersAndTargetsOfTheDomain() {
		ServerContext.getInstance().setProperty("AdminPort", "6300");
		DomainHelper.initDomain(System.getProperty("java.io.tmpdir"));
		ServerModel current = DomainHelper.getCurrentServer();
		assertNotSame(current, DomainHelper.getServer(current.getName()));
		assertEquals("127.0.0.1", current.getIp());
		assertEquals(6300, current.getAdminPort());
		TargetEnv[] targets = DomainHelper.listTargets();
		assertEquals(1, targets.length);
		assertEquals(current.getName(), DomainHelper.getTarget(targets[0].getName(), false).getName());
		assertNull(DomainHelper.getTarget(current.getName(), true));
		assertEquals(0, DomainHelper.listGroups().length);
	}
}
