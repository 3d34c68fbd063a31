/*
 * Round-trips data contexts through the XML object serializer and checks what survives: an
 * integer, a null entry, a nested map reached by a dotted key, and two keys that share one map.
 * The marshalled text carries the context implementation class in a __type attribute, and a
 * context subclass with a no-argument constructor comes back as that subclass.
 */
package com.peldelia.ext.data.datacontext.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.allavan.data.datacontext.DataContextFactory;
import com.allavan.data.datacontext.IDataContext;
import com.peldelia.engine.core.impl.context.RuntimeContext;
import com.peldelia.ext.data.serialize.SerializeOption;
import com.peldelia.ext.data.serialize.XMLObjectSerializer;

public class DataContextSerializationHandlerTest {

	@Test
	public void writesAndReadsADataContext() {
		IDataContext context = DataContextFactory.create("order");
		Map<String, Object> address = new HashMap<String, Object>();
		address.put("city", "Nanjing");
		context.set("amount", 12);
		context.set("note", null);
		context.set("home", address);
		// Both keys get the same map instance, so the assertSame below checks that a shared
		// reference is restored as one object and not as two copies.
		context.set("billing", address);

		String xml = XMLObjectSerializer.marshal(context, "order", new SerializeOption(false));
		assertTrue(xml, xml.contains("__type=\"java:com.peldelia.ext.data.datacontext.DataContextImpl\""));
		IDataContext read = (IDataContext) XMLObjectSerializer.unmarshal(xml);
		assertEquals(12, read.get("amount"));
		assertNull(read.get("note"));
		// A dotted key reads into the nested map, so home.city resolves to the city entry of the
		// address map.
		assertEquals("Nanjing", read.get("home.city"));
		assertSame(read.get("home"), read.get("billing"));

		// A context class with a no-argument constructor is created as that class.
		RuntimeContext request = new RuntimeContext();
		request.set("id", "r1");
		Object readRequest = XMLObjectSerializer.unmarshal(XMLObjectSerializer.marshal(request, "request", new SerializeOption(true)));
		assertEquals("r1", ((RuntimeContext) readRequest).get("id"));
	}
}
