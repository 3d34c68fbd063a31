/*
 * Checks the SCA system singleton against its licence gate. With an unsigned licence file under a
 * temporary EOS_HOME and the unit-test flag set, a service lookup fails with an imprimatur
 * exception. The second test reaches the state past the check by writing the private domain and
 * checkedLicense fields through reflection. It then adds a contribution with one Java component,
 * calls it through its proxy, checks the service statistics and metadata parsing, and removes the
 * contribution. @After clears the imprimatur and both system properties, because the singleton and
 * the properties outlive each test.
 */
package com.peldelia.ext.sca.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peldelia.ext.common.l7e.ImprimaturContext;
import com.peldelia.ext.common.l7e.ImprimaturMgr;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturRuntimeException;
import com.peldelia.ext.runtime.metadata.ServiceMetaData;
import com.peldelia.ext.sca.implementation.metadata.parser.ServiceMetaDataParser;
import com.peldelia.sca.host.impl.EOSSCADomain;
import com.peldelia.sca.host.impl.Greeter;
import com.peldelia.sca.host.impl.GreeterImpl;

/**
 * The SCA domain opens behind the scaAssembly and scaCaller licence items; an unsigned licence
 * keeps it closed.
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

	/**
	 * The licence grants both scaAssembly and scaCaller but carries the signature 'x'; EOS_HOME
	 * points the licence lookup at this folder.
	 */
	private void unsignedLicence() throws Exception {
		File home = folder.newFolder();
		FileUtils.writeStringToFile(new File(home, ImprimaturContext.LICENSE_FILE_NAME),
				"<licenses><license edition='E' sign='x'><property name='scaAssembly' value='true'/>"
						+ "<property name='scaCaller' value='true'/></license></licenses>", StandardCharsets.UTF_8);
		System.setProperty("com.peldelia.inner.flag.uinttest", "true");
		System.setProperty("EOS_HOME", home.getAbsolutePath());
	}

	@Test
	public void serviceLookupIsRefusedWithoutTheScaLicence() throws Exception {
		unsignedLicence();
		// Adding a contribution and starting the system both succeed; the licence is only enforced
		// at the lookup.
		ScaSystem.getInstance().addContribution(folder.newFolder("contribution").getAbsolutePath());
		ScaSystem.getInstance().start();
		try {
			ScaSystem.getInstance().getService("Greeter");
			fail();
		} catch (EOSImprimaturRuntimeException e) {
			assertTrue(e.getMessage().startsWith("no license for sca assembly"));
		}
	}

	@Test
	public void behindTheCheckAContributionsComponentIsCalledThroughItsProxy() throws Exception {
		unsignedLicence();
		ScaSystem sca = ScaSystem.getInstance();
		// the state past the licence check: a started domain and both items checked
		EOSSCADomain domain = new EOSSCADomain(getClass().getClassLoader(), "http://localhost/test-domain");
		domain.start();
		set(sca, "domain", domain);
		set(sca, "checkedLicense", true);
		// The composite declares one component, GreeterComponent, whose implementation is
		// GreeterImpl.
		File dir = folder.newFolder("greeting");
		FileUtils.writeStringToFile(new File(dir, "greeter.composite"), "<composite xmlns='http://www.osoa.org/xmlns/sca/1.0'"
				+ " targetNamespace='urn:test' name='greeter'><component name='GreeterComponent'>"
				+ "<implementation.java class='" + GreeterImpl.class.getName() + "'/></component></composite>",
				StandardCharsets.UTF_8);
		try {
			sca.addContribution(dir.getAbsolutePath());
			Greeter greeter = sca.getService(Greeter.class, "GreeterComponent");
			// The service comes back as a JDK dynamic proxy, not the GreeterImpl instance.
			assertTrue(Proxy.isProxyClass(greeter.getClass()));
			assertEquals("Hello SCA", greeter.greet("SCA"));
			assertEquals("[GreeterImpl]", ServiceStatisticsHelper.getContributionServiceName(dir.getAbsolutePath()).toString());
			// Parsing the contribution directory yields the service named
			// component/implementation, its greet operation and its String parameter type.
			ServiceMetaData service = new ServiceMetaDataParser().parseContribution(dir.getAbsolutePath())[0];
			assertEquals("GreeterComponent/GreeterImpl", service.getName());
			assertEquals("greet", service.getOperationMetaDatas()[0].getName());
			assertEquals("java.lang.String", service.getOperationMetaDatas()[0].getParameterTypes()[0].getJavaClassName());
			// The component's contribution URL is recorded on add and dropped on remove.
			assertEquals(dir.toURI().toURL(), ServiceStatisticsHelper.getContributionURL("GreeterComponent"));
			sca.removeContribution(dir.getAbsolutePath());
			assertNull(ServiceStatisticsHelper.getContributionURL("GreeterComponent"));
		} finally {
			// The domain is destroyed and checkedLicense reset in finally so the shared singleton
			// does not keep the gate open for later tests.
			sca.destroy();
			set(sca, "checkedLicense", false);
		}
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Always looks the field up on ScaSystem, whatever the target's class, and opens it even
		// when it is private.
		Field field = ScaSystem.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
