/*
 * Checks the command-line WSDL generator and the Aegis service configuration helpers. A generator
 * run writes the WSDL to the -o path together with a .lock file beside it; on failure it writes no
 * WSDL and puts the error text in a .exception file instead. The successful outputs are read back
 * with WSDL4J and checked for port types, the SOAP address and schema types. The remaining tests
 * look up parameter types by index and by name, pin the error codes of failed lookups, and check
 * that DefinitionFactory caches a definition per service and address.
 */
package com.peldelia.ext.sca.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelia.ext.sca.serialize.SerializeException;
import com.peldelia.ext.sca.serialize.aegis.ServiceConfigurationHelper;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WSDLGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A bean with one property; as find's return type it must appear as the complex type "Person"
	 * in the schema.
	 */
	public static class Person {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Two public methods give two operations; the List parameter yields ArrayOfString, and greet's
	 * declared IOException is looked up below as a fault part.
	 */
	public static class Greeter {
		public String greet(String name, int times) throws IOException {
			return name;
		}

		public Person find(List<String> names) {
			return null;
		}
	}

	/**
	 * Its DataObject parameter gets a schema type only through the mapping file and the locator in
	 * the last test.
	 */
	public static class Orders {
		public String save(DataObject order) {
			return null;
		}
	}

	@Test
	public void writesWsdlOfClassAndExceptionForMissingClass() throws Exception {
		File out = new File(tmp.getRoot(), "greeter.wsdl");
		// -class names the service class, -serviceName names the service and port type, and -url
		// becomes the SOAP address of the port.
		new WSDLGenerator(new String[] { "-o", out.getPath(), "-class", Greeter.class.getName(), "-serviceName",
				"Greeter", "-url", "http://127.0.0.1:1/ws/Greeter" }).run();
		// The .lock file is written on success as well as on failure.
		assertTrue(new File(out.getPath() + ".lock").exists());
		assertFalse(new File(out.getPath() + ".exception").exists());
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		Definition def = reader.readWSDL(out.getPath());
		assertEquals(2, def.getPortType(new QName("http://Greeter", "GreeterPortType")).getOperations().size());
		Port port = def.getService(new QName("http://Greeter", "Greeter")).getPort("GreeterHttpPort");
		assertEquals("http://127.0.0.1:1/ws/Greeter", ((SOAPAddress) port.getExtensibilityElements().get(0)).getLocationURI());
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("name=\"Person\""));
		assertTrue(xml.contains("name=\"ArrayOfString\""));

		File bad = new File(tmp.getRoot(), "bad.wsdl");
		// An unknown class leaves no WSDL, a ClassNotFoundException in the .exception file, and
		// still a .lock file.
		new WSDLGenerator(new String[] { "-o", bad.getPath(), "-class", "no.such.Service" }).run();
		assertFalse(bad.exists());
		assertTrue(new String(Files.readAllBytes(new File(bad.getPath() + ".exception").toPath())).contains("ClassNotFoundException"));
		assertTrue(new File(bad.getPath() + ".lock").exists());
	}

	@Test
	public void writesWsdlOfComponentFlowsAndExceptionForComponentWithoutFlows() throws Exception {
		File calc = tmp.newFolder("calc");
		write(new File(calc, "calc.eosComponentType"), "<componentType/>");
		// Each flow file becomes an operation named after it: add has parameters a and b and a
		// return, and reset has none.
		write(new File(calc, "add.biz"), "<logicflow><parameter name='a'/><parameter name='b'/><return name='sum'/></logicflow>");
		write(new File(calc, "reset.bizx"), "<logicflow/>");
		File out = new File(tmp.getRoot(), "calc.wsdl");
		new WSDLGenerator(new String[] { "-o", out.getPath(), "-biz", new File(calc, "calc.eosComponentType").getPath(),
				"-serviceName", "Calc" }).run();
		assertFalse(new File(out.getPath() + ".exception").exists());
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		Definition def = reader.readWSDL(out.getPath());
		assertEquals(2, def.getPortType(new QName("http://Calc", "CalcPortType")).getOperations().size());
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// Flow parameters appear as optional elements named by position, in0 and in1, not by their
		// names a and b.
		assertTrue(xml.contains("<xsd:element name=\"add\"><xsd:complexType><xsd:sequence><xsd:element minOccurs=\"0\" name=\"in0\""));
		assertTrue(xml.contains("name=\"in1\""));
		// A flow without a return still gets a response element, with an empty sequence.
		assertTrue(xml.contains("<xsd:element name=\"resetResponse\"><xsd:complexType><xsd:sequence/>"));

		// A component type with no flow files beside it fails with "no logic flow" and writes no
		// WSDL.
		File empty = tmp.newFolder("empty");
		write(new File(empty, "empty.eosComponentType"), "<componentType/>");
		File none = new File(tmp.getRoot(), "empty.wsdl");
		new WSDLGenerator(new String[] { "-o", none.getPath(), "-biz", new File(empty, "empty.eosComponentType").getPath(),
				"-serviceName", "Empty" }).run();
		assertFalse(none.exists());
		assertTrue(new String(Files.readAllBytes(new File(none.getPath() + ".exception").toPath())).contains("no logic flow"));
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void parameterTypesByIndexAndName() {
		String service = "GreeterTypes";
		assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "int"),
				ServiceConfigurationHelper.getNameSpace(service, null, Greeter.class, "greet", 1));
		// Index -1 is expected to resolve to a string type.
		assertEquals("string", ServiceConfigurationHelper.getNameSpace(service, null, Greeter.class, "greet", -1).getLocalPart());
		// The part name out1 resolves find's return type Person; the fault name greet_IOException
		// also resolves, while index 5, past the parameters, gives null.
		assertEquals("Person", ServiceConfigurationHelper.getNameSpace(service, null, Greeter.class, "find", "out1").getLocalPart());
		assertTrue(ServiceConfigurationHelper.getNameSpace(service, null, Greeter.class, "greet", "greet_IOException") != null);
		assertNull(ServiceConfigurationHelper.getNameSpace(service, null, Greeter.class, "greet", 5));
		try {
			// An unknown method and a missing mapping file each throw SerializeException with a
			// distinct code, which the test pins.
			ServiceConfigurationHelper.getNameSpace(service, null, Greeter.class, "nothing", 0);
			fail();
		} catch (SerializeException e) {
			assertEquals("20200011", e.getCode());
		}
		try {
			ServiceConfigurationHelper.getServiceContext("Missing", new File(tmp.getRoot(), "none.xml").getPath(), Greeter.class);
			fail();
		} catch (SerializeException e) {
			assertEquals("20200009", e.getCode());
		}
	}

	@Test
	public void runtimeDefinitionInlinesDataObjectSchemaAndIsCachedPerAddress() throws Exception {
		File xsd = tmp.newFile("order.xsd");
		// A schema file declaring the complex type Order in the namespace urn:order.
		Files.write(xsd.toPath(), ("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:order'>"
				+ "<xsd:complexType name='Order'><xsd:sequence><xsd:element name='id' type='xsd:string'/></xsd:sequence>"
				+ "</xsd:complexType></xsd:schema>").getBytes(StandardCharsets.UTF_8));
		File mapping = tmp.newFile("Orders.aegis.xml");
		// The mapping names save's parameter 0 as the data object type urn:order#Order.
		Files.write(mapping.toPath(), ("<mappings><mapping><method name='save'><parameter index='0' dataObjectType='urn:order#Order'/>"
				+ "</method></mapping></mappings>").getBytes(StandardCharsets.UTF_8));
		final String location = xsd.toURI().toString();
		// Resolves only urn:order#Order, to the schema file's URI, and returns null for any other
		// type.
		IDataObjectType locator = new IDataObjectType() {
			public String getLocation(String dataobjectType, String webServiceName) {
				return "urn:order#Order".equals(dataobjectType) ? location : null;
			}
		};
		assertEquals("urn:order#Order", ServiceConfigurationHelper.getDataObjectType("Orders", mapping.getPath(), Orders.class, "save", 0));
		Definition def = DefinitionFactory.createDefinition("Orders", mapping.getPath(), Orders.class, "http://127.0.0.1:1/a", locator);
		boolean inlined = false;
		// Any inline schema whose target namespace is urn:order shows the Order schema was taken
		// into the definition's types.
		for (Object ext : def.getTypes().getExtensibilityElements()) {
			inlined |= "urn:order".equals(((Schema) ext).getElement().getAttribute("targetNamespace"));
		}
		assertTrue(inlined);
		// The definition is cached under the service name; the same address returns the cached
		// one, and another address builds a new definition.
		assertSame(def, DefinitionFactory.getDefinition("Orders"));
		assertSame(def, DefinitionFactory.createDefinition("Orders", mapping.getPath(), Orders.class, "http://127.0.0.1:1/a", locator));
		assertNotSame(def, DefinitionFactory.createDefinition("Orders", mapping.getPath(), Orders.class, "http://127.0.0.1:1/b", locator));
	}
}
