/*
 * Drives the XSD and WSDL model loaders through adding, changing and removing one schema file, and
 * reads the resulting SDO types back through the metadata parser. A small resource class wraps a
 * temporary file. The XSD loader reports completion through a static finished flag, so each XSD
 * step polls it before asserting, while the WSDL test asserts straight after doLoad. Parsed type
 * names join the target namespace and type name with a dot, while getModelURL is keyed by
 * namespace#name.
 */
package com.peldelia.ext.data.sdo.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.data.metadata.parser.SDOMetaDataParser;
import com.peldelia.ext.runtime.metadata.SDOTypeMetaData;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDOModelLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Empty array for whichever doLoad slot a step leaves unused; the tests pass new resources
	 * first, changed ones second and removed ones third.
	 */
	private static final IModelResource[] NONE = new IModelResource[0];

	/** A schema file of a contribution, as the resource monitor hands it on. */
	static class FileResource implements IModelResource {
		private final File file;

		FileResource(File file) {
			this.file = file;
		}

		public URL getURL() {
			try {
				return file.toURI().toURL();
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}

		public String getPath() {
			return file.getPath();
		}

		public String getURI() {
			return "test/" + file.getName();
		}

		public String getFileName() {
			return file.getName();
		}

		public String getSuffix() {
			// Text after the last dot, so order.xsd gives xsd; a name with no dot gives the whole
			// name, because lastIndexOf returns -1 and the substring starts at 0.
			return file.getName().substring(file.getName().lastIndexOf('.') + 1);
		}

		public boolean exists() {
			return file.exists();
		}

		/**
		 * Always true, so the resource counts as changed on every load, whatever the file time.
		 */
		public boolean isModified() {
			return true;
		}

		public InputStream getInputStream() throws IOException {
			return new FileInputStream(file);
		}

		/**
		 * No owning contribution; the loaders here get null.
		 */
		public ContributionMetaData getOwnerContribution() {
			return null;
		}

		public long getLastModified() {
			return file.lastModified();
		}
	}

	private static String schema(String ns, String fields) {
		return "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='" + ns + "'>"
				+ "<xsd:complexType name='Order'><xsd:sequence>" + fields + "</xsd:sequence></xsd:complexType></xsd:schema>";
	}

	private static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sleeps 100 ms, then polls up to 100 more times at 100 ms, about 10.1 seconds at most; it
	 * returns quietly if loading never finishes and leaves the assertions to fail.
	 */
	private static void awaitXsd() throws InterruptedException {
		Thread.sleep(100);
		for (int i = 0; i < 100 && !XSDModelLoader.isLoadFinished(); i++) {
			Thread.sleep(100);
		}
	}

	private static SDOTypeMetaData find(SDOMetaDataParser parser, String name) {
		SDOTypeMetaData[] all = parser.parse();
		// parse may return null, which is treated as no types, so find then returns null.
		for (SDOTypeMetaData t : all == null ? new SDOTypeMetaData[0] : all) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void xsdDefinesRedefinesAndDropsTypes() throws Exception {
		File xsd = tmp.newFile("order.xsd");
		write(xsd, schema("urn:xsd.orders", "<xsd:element name='id' type='xsd:string'/>"));
		FileResource res = new FileResource(xsd);
		SDOMetaDataParser parser = new SDOMetaDataParser();
		XSDModelLoader loader = new XSDModelLoader();

		// The file is new, so Order is defined with its single id property and its URL is
		// recorded.
		loader.doLoad(new IModelResource[] { res }, NONE, NONE);
		awaitXsd();
		SDOTypeMetaData order = find(parser, "urn:xsd.orders.Order");
		assertEquals(1, order.getPropertyMetaDatas().length);
		assertEquals(res.getURL(), XSDModelLoader.getModelURL("urn:xsd.orders#Order"));

		write(xsd, schema("urn:xsd.orders", "<xsd:element name='id' type='xsd:string'/><xsd:element name='qty' type='xsd:int'/>"));
		// The file is rewritten with a second element and passed as changed, so the type is
		// rebuilt with two properties.
		loader.doLoad(NONE, new IModelResource[] { res }, NONE);
		awaitXsd();
		assertEquals(2, find(parser, "urn:xsd.orders.Order").getPropertyMetaDatas().length);

		// Removal drops both the type and its URL mapping.
		loader.doLoad(NONE, NONE, new IModelResource[] { res });
		awaitXsd();
		assertNull(find(parser, "urn:xsd.orders.Order"));
		assertNull(XSDModelLoader.getModelURL("urn:xsd.orders#Order"));
	}

	@Test
	public void wsdlSchemasDefineTypesAfterXsdAndGoWithTheFile() throws Exception {
		File wsdl = tmp.newFile("orders.wsdl");
		write(wsdl, "<wsdl:definitions xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
				+ " targetNamespace='urn:wsdl.orders'><wsdl:types>"
				+ schema("urn:wsdl.orders", "<xsd:element name='total' type='xsd:decimal'/>").replace(" xmlns:xsd='http://www.w3.org/2001/XMLSchema'", "")
				+ "</wsdl:types></wsdl:definitions>");
		FileResource res = new FileResource(wsdl);
		SDOMetaDataParser parser = new SDOMetaDataParser();
		WSDLModelLoader loader = new WSDLModelLoader();
		loader.doLoad(new IModelResource[] { res }, NONE, NONE);
		// No wait is needed for the WSDL loader; the type is read right after doLoad returns.
		assertEquals("total", find(parser, "urn:wsdl.orders.Order").getPropertyMetaDatas()[0].getName());
		loader.doLoad(NONE, NONE, new IModelResource[] { res });
		assertNull(find(parser, "urn:wsdl.orders.Order"));
	}
}
