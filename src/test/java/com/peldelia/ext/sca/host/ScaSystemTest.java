package com.peldelia.ext.sca.host;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldelia.ext.common.l7e.ImprimaturContext;
import com.peldelia.ext.common.l7e.ImprimaturMgr;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturRuntimeException;

/**
 * The SCA domain opens behind the scaAssembly and scaCaller licence items; an unsigned licence
 * keeps it closed. (The domain itself is tried in EOSSCADomainTest.)
 */
public class ScaSystemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clear() {
		ImprimaturMgr.clearImprimatur();
		System.clearProperty("com.peldelia.inner.flag.uinttest");
		System.clearProperty("EOS_HOME");
	}

	@Test
	public void serviceLookupIsRefusedWithoutTheScaLicence() throws Exception {
		File home = folder.newFolder();
		FileUtils.writeStringToFile(new File(home, ImprimaturContext.LICENSE_FILE_NAME),
				"<licenses><license edition='E' sign='x'><property name='scaAssembly' value='true'/>"
						+ "<property name='scaCaller' value='true'/></license></licenses>", StandardCharsets.UTF_8);
		System.setProperty("com.peldelia.inner.flag.uinttest", "true");
		System.setProperty("EOS_HOME", home.getAbsolutePath());

		ScaSystem.getInstance().addContribution(folder.newFolder("contribution").getAbsolutePath());
		ScaSystem.getInstance().start();
		try {
			ScaSystem.getInstance().getService("Greeter");
			fail();
		} catch (EOSImprimaturRuntimeException e) {
			assertTrue(e.getMessage().startsWith("no license for sca assembly"));
		}
	}
}
