/*
 * Loads a small schema for an Order type into the shared default namespace registry once per class
 * and binds the Order bean class to that type. The tests then check XMLSerializer round trips: a
 * bean graph marshalled under a declared global element, built-in schema types such as int and
 * hexBinary, and the error codes for an unknown type and for a null type. The registry is static,
 * so what loadSchema adds is visible to every test in the class.
 */
package com.peldelia.ext.infra.xsd.xmlser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelia.ext.infra.xsd.XMLSerializationException;
import com.peldelia.ext.infra.xsd.model.INamespaces;
import com.peldelia.ext.infra.xsd.node.IXSDNode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLSerializerTest {
	private static final String NS = "urn:test:order";

	public static class Order {
		private String id;
		private int qty;
		private List<String> tags = new ArrayList<String>();
		/**
		 * Makes Order recursive, matching the optional element next of type o:Order.
		 */
		private Order next;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public List<String> getTags() { return tags; }
		public void setTags(List<String> tags) { this.tags = tags; }
		public Order getNext() { return next; }
		public void setNext(Order next) { this.next = next; }
	}

	@BeforeClass
	public static void loadSchema() throws Exception {
		String xsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:o='" + NS + "' targetNamespace='" + NS
				+ "' elementFormDefault='qualified'><xsd:complexType name='Order'><xsd:sequence>"
				+ "<xsd:element name='id' type='xsd:string'/><xsd:element name='qty' type='xsd:int'/>"
				+ "<xsd:element name='tags' type='xsd:string' maxOccurs='unbounded'/>"
				+ "<xsd:element name='next' type='o:Order' minOccurs='0'/></xsd:sequence></xsd:complexType>"
				+ "<xsd:element name='order' type='o:Order'/></xsd:schema>";
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the xsd-prefixed schema elements be resolved by namespace
		// rather than by prefix text.
		f.setNamespaceAware(true);
		final Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xsd))).getDocumentElement();
		// load is handed only an anonymous node that exposes the parsed schema root.
		INamespaces.DEFAULT.load(new IXSDNode() {
			public Element getElement() {
				return root;
			}
		});
		// Binds the Order class to the schema type Order in the test namespace.
		INamespaces.DEFAULT.addClassTypeMapping(Order.class, new QName(NS, "Order"));
	}

	@Test
	public void beanMarshalsByDeclaredElementAndBack() {
		Order order = new Order();
		order.setId("A-1");
		order.setQty(3);
		order.setTags(Arrays.asList("x", "y"));
		Order next = new Order();
		next.setId("A-2");
		order.setNext(next);
		XMLSerializer serializer = new XMLSerializer();
		// The type argument is null and the element is given, so the type comes from the
		// declaration of the global element order.
		String xml = serializer.marshal(order, null, new QName(NS, "order"));
		assertTrue(xml, xml.contains("<ns_0:qty>3</ns_0:qty>"));
		Order back = (Order) serializer.unmarshal(xml);
		assertEquals("A-1", back.getId());
		assertEquals(3, back.getQty());
		assertEquals(Arrays.asList("x", "y"), back.getTags());
		assertEquals("A-2", back.getNext().getId());
		// The second order had no next, and minOccurs zero lets it come back as null.
		assertNull(back.getNext().getNext());
	}

	@Test
	public void builtInTypesRoundTripThroughXsiType() {
		XMLSerializer serializer = new XMLSerializer();
		QName xsd = new QName("http://www.w3.org/2001/XMLSchema", "int");
		// 42 is boxed to Integer, and unmarshal without a type argument gives back an Integer
		// equal to it.
		assertEquals(Integer.valueOf(42), serializer.unmarshal(serializer.marshal(42, xsd, new QName("count"))));
		QName hex = new QName("http://www.w3.org/2001/XMLSchema", "hexBinary");
		String xml = serializer.marshal(new byte[] { 1, (byte) 0xAB }, hex, new QName("data"));
		// The hexBinary value is read back with its type passed explicitly.
		assertArrayEquals(new byte[] { 1, (byte) 0xAB }, (byte[]) serializer.unmarshal(xml, hex));
		// A null value marshals to text that unmarshal turns back into null.
		assertNull(serializer.unmarshal(serializer.marshal(null, xsd, new QName("count"))));
	}

	@Test
	public void unknownTypeOrMissingTypeFails() {
		XMLSerializer serializer = new XMLSerializer();
		try {
			// Nothing is not defined in the loaded schema, which gives the code
			// NOT_FOUND_QNAME_FOR_PROPERTY_AND_TYPE.
			serializer.marshal("v", new QName(NS, "Nothing"), new QName("x"));
			fail();
		} catch (XMLSerializationException e) {
			assertEquals("NOT_FOUND_QNAME_FOR_PROPERTY_AND_TYPE", e.getCode());
		}
		try {
			// The cast selects the overload taking a QName; a null type is refused with
			// TYPE_QNAME_IS_NULL.
			serializer.unmarshal("<x/>", (QName) null);
			fail();
		} catch (XMLSerializationException e) {
			assertEquals("TYPE_QNAME_IS_NULL", e.getCode());
		}
	}
}
