/*
 * Exercises ServiceRegistryForXml against a copy of the shipped registry file placed under a
 * temporary server home. The first test registers, updates and unregisters endpoints, then reads
 * the file and a fresh registry to see what was persisted. The second test checks the static
 * lookup over an in-memory ServiceEndpointsConfig: it picks the endpoint of the lowest order among
 * those matching the name and the type. A null type matches any type.
 */
package com.peldelia.ext.access.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.system.ConstantsUtil;
import com.allavan.system.ServerContext;

public class ServiceRegistryForXmlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file;

	@Before
	public void home() throws Exception {
		// ServerContext is cleared first, so the registry resolves the server home from the system
		// property set next.
		ServerContext.clear();
		System.setProperty(ConstantsUtil.getConstantValue("KN_SERVER_HOME"), folder.getRoot().getPath());
		file = new File(folder.newFolder("config"), ServiceRegistryForXml.CONFIG_FILE_NAME);
		// The shipped file is read by a path relative to the working directory, so the test must
		// run from the project root.
		FileUtils.copyFile(new File("src/main/webapp/WEB-INF/_srv/config/uddi-config.xml"), file);
	}

	@After
	public void clear() {
		System.clearProperty(ConstantsUtil.getConstantValue("KN_SERVER_HOME"));
	}

	/**
	 * The last argument goes into extension 4, which the first test follows to see how it is
	 * stored on disk.
	 */
	private static ServiceEndpoint endpoint(String name, String type, int order, String secret) {
		ServiceEndpoint e = new ServiceEndpoint();
		e.setServiceName(name);
		e.setType(type);
		e.setOrder(order);
		e.setExtension4(secret);
		return e;
	}

	@Test
	public void registersUpdatesAndRemovesEndpointsInTheConfigFile() throws Throwable {
		ServiceRegistryForXml registry = new ServiceRegistryForXml();
		registry.registerService(endpoint("orders", "ws", 2, "pw"));
		registry.registerService(endpoint("stock", "ws", 1, null));
		ServiceEndpoint changed = endpoint("orders", "ejb", 3, "pw2");
		// The update names the same service with a new type, order and extension 4.
		registry.updateService(changed);
		registry.unRegisterService("stock");

		String xml = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		// The endpoint's order is written to the file as the priority element.
		assertTrue(xml, xml.contains("<serviceName>orders</serviceName>") && xml.contains("<priority>3</priority>"));
		assertFalse(xml, xml.contains("pw2"));

		ServiceRegistryForXml restarted = new ServiceRegistryForXml();
		// After "stock" was removed only "orders" is left, so the copied shipped file adds no
		// endpoints of its own.
		assertEquals(1, restarted.getAllRegisterService().size());
		ServiceEndpoint found = restarted.getServiceContext("orders", "ejb");
		assertEquals("pw2", found.getExtension4());
		// The update replaced the "ws" entry rather than adding a second one beside it.
		assertNull(restarted.getServiceContext("orders", "ws"));
		// The endpoint can also be looked up by its global id, which carries the same stored data.
		assertEquals("pw2", restarted.getRegisterService(found.getGlobalId()).getExtension4());
	}

	@Test
	public void picksTheMatchingEndpointOfLowestOrder() {
		ServiceEndpointsConfig config = new ServiceEndpointsConfig();
		config.getServicepoints().add(endpoint("a", "ws", 5, null));
		config.getServicepoints().add(endpoint("a", "ejb", 1, null));
		config.getServicepoints().add(endpoint("a", "ws", 2, null));
		config.getServicepoints().add(endpoint("b", "ws", 0, null));
		// The "a"/"ws" endpoints have orders 5 and 2, so the one of order 2 is returned.
		assertEquals(2, ServiceRegistryForXml.getServiceContext("a", "ws", config).getOrder());
		// A null type matches every "a" endpoint (orders 5, 1 and 2), so order 1 wins even though
		// that endpoint is "ejb".
		assertEquals(1, ServiceRegistryForXml.getServiceContext("a", null, config).getOrder());
		// With no endpoint of that name, the lookup gives null.
		assertNull(ServiceRegistryForXml.getServiceContext("c", "ws", config));
	}
}
