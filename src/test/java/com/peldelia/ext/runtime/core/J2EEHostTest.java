/*
 * Starts the runtime hosts as a servlet container would, on copies of the shipped web application
 * directory in a temporary folder, and checks what each startup step leaves behind. The checks
 * cover the application name taken from the war directory, server home, admin port, the external
 * configuration copy, deployed contributions, MBean registration and the .run file read on the
 * next start. Every step writes static singletons or a system property, and reset clears them
 * after each test so the next one starts from nothing.
 */
package com.peldelia.ext.runtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.ServerContext;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.ext.common.l7e.ImprimaturContext;
import com.peldelia.ext.common.l7e.ImprimaturMgr;
import com.peldelia.ext.system.embedded.EmbeddedConfig;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;
import com.peldelia.runtime.core.impl.PathUtil;
import com.peldelia.runtime.core.impl.RuntimeCoreHelper;

/**
 * The hosts started by a servlet container, on a copy of the shipped war directory. The licence
 * check stays in force: no licence passes it, so the steps after it are driven directly.
 */
public class J2EEHostTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void reset() throws Exception {
		// The private static initFlag of the cache is put back to false through reflection,
		// alongside clear, because one test calls initOnlyOnce.
		Field initFlag = EmbeddedSystemCache.class.getDeclaredField("initFlag");
		initFlag.setAccessible(true);
		initFlag.set(null, false);
		EmbeddedSystemCache.clear();
		ServerContext.clear();
		ImprimaturMgr.clearImprimatur();
		System.clearProperty("EXTERNAL_CONFIG_DIR");
		// Undoes the external config property set by the first test and the J2EE environment flag.
		RuntimeDefaultHost.setJ2eeEnv(false);
	}

	private File copyWar(String name) throws Exception {
		File war = folder.newFolder(name);
		FileUtils.copyDirectory(new File("src/main/webapp"), war);
		FileUtils.deleteDirectory(new File(war, "WEB-INF/_srv/logs"));
		return war;
	}

	private ServletContextEvent event(File war) throws Exception {
		ServletContextHandler handler = new ServletContextHandler();
		handler.setResourceBase(war.getAbsolutePath());
		handler.setInitParameter("LocalIP", "127.0.0.1");
		// WorkDir points under the temporary root; LocalIP fixes the address that later appears in
		// the .run file.
		handler.setInitParameter("WorkDir", new File(folder.getRoot(), "work").getAbsolutePath());
		return new ServletContextEvent(handler.getServletContext());
	}

	/**
	 * Returns the innermost cause of the RuntimeException from contextInitialized by following
	 * getCause to its end; a start that throws nothing fails the test.
	 */
	private static Throwable start(ServletContextListener host, ServletContextEvent event) {
		try {
			host.contextInitialized(event);
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			return cause;
		}
		fail("the application started without a licence");
		// fail always throws, so this line is never reached; the method still needs a return
		// statement.
		return null;
	}

	@Test
	public void webStartRunsEachStepUpToTheLicenceRefusal() throws Exception {
		File war = copyWar("shop.war");
		File deployable = new File(war, "WEB-INF/_srv/autodeploy/deployable/contributions/user");
		deployable.mkdirs();
		// An .ecd archive holding two contribution jars, com.x.orders and com.x.stock.
		writeEcd(new File(deployable, "orders.ecd"), "com.x.orders", "com.x.stock");
		// A plain contribution jar next to the archive, deployed as one contribution of its own.
		FileUtils.writeByteArrayToFile(new File(deployable, "billing.jar"), jar("com.x.billing"));
		File ext = folder.newFolder("ext");
		System.setProperty("EXTERNAL_CONFIG_DIR", ext.getAbsolutePath());
		ServerSocket busy = null;
		try {
			// Holds port 6200 on loopback during startup, so the admin port picked has to differ
			// from it.
			busy = new ServerSocket(6200, 1, InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			// 6200 is taken already: the scan moves past it all the same
		}
		try {
			Throwable error = start(new EmbeddedRuntimeJ2EEHost(), event(war));
			// The start runs until the licence refusal, whose message is the innermost cause.
			assertTrue(error.getMessage(), error.getMessage().startsWith("License file not found"));
		} finally {
			if (busy != null) {
				busy.close();
			}
		}
		// The war directory name minus .war, so shop.war gives shop.
		assertEquals("shop", ApplicationContext.getInstance().getAppName());
		assertNotEquals(6200, ServerContext.getInstance().getAdminPort());
		assertEquals(new File(war, "WEB-INF/_srv").getAbsolutePath(), ServerContext.getInstance().getServerHome());
		assertEquals(ext.getAbsolutePath(), ServerContext.getInstance().getExternalConfigDir());
		// The configuration is copied into a folder named after the application under the external
		// directory, with an empty license folder next to it.
		assertTrue(new File(ext, "shop/config/sys-config.xml").isFile());
		assertTrue(new File(ext, "shop/license").isDirectory());
		File srv = new File(war, "WEB-INF/_srv");
		// each contribution of the archive, and a plain contribution jar as one contribution
		for (String name : new String[] { "com.x.orders", "com.x.stock", "com.x.billing" }) {
			// Each jar's single entry orders.txt is unpacked under work/user/ and the jar's
			// symbolic name, for the two archive members and the plain jar alike.
			assertTrue(name, new File(srv, "work/user/" + name + "/orders.txt").isFile());
		}
		// The archive itself is afterwards found under autodeploy/deployed.
		assertTrue(new File(srv, "autodeploy/deployed/contributions/user/orders.ecd").isFile());
	}

	/** A contribution jar named by its Bundle-SymbolicName. */
	private static byte[] jar(String name) throws Exception {
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", name);
		// The manifest is written as the first jar entry; closing the stream finishes the archive
		// in the byte buffer.
		JarOutputStream jarOut = new JarOutputStream(jar, manifest);
		jarOut.putNextEntry(new ZipEntry("orders.txt"));
		jarOut.write("orders".getBytes(StandardCharsets.UTF_8));
		jarOut.close();
		return jar.toByteArray();
	}

	/** An archive of contribution jars, each named after its Bundle-SymbolicName. */
	private static void writeEcd(File ecd, String... names) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(ecd));
		for (String name : names) {
			// Each member is stored as name.jar and holds a complete jar built by jar(name).
			out.putNextEntry(new ZipEntry(name + ".jar"));
			out.write(jar(name));
		}
		out.close();
	}

	@Test
	public void missingServerHomeIsError17100010() throws Exception {
		// An empty folder has no WEB-INF/_srv, so reading the basic context info fails with code
		// 17100010.
		File war = folder.newFolder("bare");
		try {
			RuntimeCoreHelper.initContextBasicInfo(event(war).getServletContext());
			fail();
		} catch (EOSRuntimeException e) {
			assertEquals("17100010", e.getCode());
		}
	}

	@Test
	public void managedHostLeavesTheApplicationUnstartedWithoutSystemService() throws Exception {
		File war = copyWar("crm.war");
		// the system service of this server would be the embedded one, not started here
		EmbeddedConfig config = new EmbeddedConfig();
		config.setServerHome(new File(war, "WEB-INF/_srv").getAbsolutePath());
		// Primes the embedded system cache with a config whose server home is the copied _srv
		// folder.
		EmbeddedSystemCache.initOnlyOnce(true, config);
		new RuntimeJ2EEHost().contextInitialized(event(war));
		assertEquals("crm", ApplicationContext.getInstance().getAppName());
		// The application name is set, yet the application is not marked as started.
		assertFalse(ApplicationContext.getInstance().isStartFinished());
	}

	@Test
	public void stepsAfterTheCheckPersistTheChosenPortForTheNextStart() throws Exception {
		File war = copyWar("erp");
		RuntimeCoreHelper.initContextBasicInfo(event(war).getServletContext());
		// Kept to compare with the value persistBasicInfo writes to .run.
		int port = ServerContext.getInstance().getAdminPort();
		RuntimeCoreHelper.configTraceLogToInfoLevel();
		RuntimeCoreHelper.registerRuntimeMBean();
		// Writes WEB-INF/.run with AdminPort and LocalIP, read back below.
		RuntimeCoreHelper.persistBasicInfo();
		ObjectName mbean = ObjectNameFactory.buildObjectName("management", "erp", "RuntimeMBean");
		assertTrue(LocalMBeanServerFactory.getLocalMBeanServer().isRegistered(mbean));
		// stopping the web application undoes the start
		new EmbeddedRuntimeJ2EEHost().contextDestroyed(event(war));
		assertFalse(LocalMBeanServerFactory.getLocalMBeanServer().isRegistered(mbean));
		Properties run = new Properties();
		FileInputStream in = new FileInputStream(new File(war, "WEB-INF/.run"));
		run.load(in);
		in.close();
		assertEquals(String.valueOf(port), run.getProperty("AdminPort"));
		assertEquals("127.0.0.1", run.getProperty("LocalIP"));

		// Clears the singletons so the next initContextBasicInfo starts over and takes its port
		// from .run.
		reset();
		// Stores a different port, for example 6201 becomes 6208, and the next start must adopt
		// 6208.
		run.setProperty("AdminPort", String.valueOf(port + 7));
		FileOutputStream out = new FileOutputStream(new File(war, "WEB-INF/.run"));
		run.store(out, null);
		out.close();
		RuntimeCoreHelper.initContextBasicInfo(event(war).getServletContext());
		assertEquals(port + 7, ServerContext.getInstance().getAdminPort());
	}

	@Test
	public void pathRulesNameTheApplicationAfterTheWarDirectory() throws Exception {
		PathUtil path = new PathUtil(event(folder.newFolder("portal.war")).getServletContext());
		// portal.war gives portal, while a directory without .war, such as plain, keeps its name
		// unchanged.
		assertEquals("portal", path.getAppName());
		// under Tomcat (the test class path carries its ServerInfo) there is no ear path
		assertNull(path.getEarRealPath());
		assertEquals("plain", new PathUtil(event(folder.newFolder("plain")).getServletContext()).getAppName());
	}
}
