/*
 * Builds a value from the element at the reader, recursing for each child element. Each call
 * returns with the reader on the element's end tag. getElementText consumes simple and nil
 * elements, and the child loop stops at the end tag. This lets the parent's nextTag move on to the
 * next sibling.
 */
package com.peldelia.infra.xsd.impl.xmlser;

import com.allavan.infra.xsd.IConverter;
import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;
import com.peldelia.ext.infra.xsd.XMLSerializationException;
import com.peldelia.ext.infra.xsd.model.INamespaces;
import com.peldelia.ext.infra.xsd.xmlser.IUnmarshallingInterceptor;
import com.peldelia.ext.infra.xsd.xmlser.StreamReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the element at the reader into a value of its type (an xsi:type on the element wins):
 * a simple value by its converter, a complex one into an instance of the class given or mapped
 * to the type (a map when there is none), each child element set as the property of its name.
 */
public class UnmarshallingContext {
	private StreamReader reader;

	private IUnmarshallingInterceptor interceptor;

	private int style;

	public UnmarshallingContext(StreamReader reader) {
		this.reader = reader;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setInterceptor(IUnmarshallingInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	public Object unmarshal(Object parent, Class clazz, IProperty property, IType type) {
		// Skips whitespace and other events until a start tag, so the method can be entered either
		// before the element or on it.
		while (!reader.isStartElement()) {
			reader.nextTag();
		}
		if ("true".equals(reader.getAttributeValue(Values.XSI, "nil"))) {
			// The text is read only to move the reader past the nil element's end tag.
			reader.getElementText();
			return null;
		}
		String xsiType = reader.getAttributeValue(Values.XSI, "type");
		if (xsiType != null) {
			int idx = xsiType.indexOf(':');
			// Example: "tns:Order" resolves the prefix "tns" and the local name "Order". Plain
			// "Order" has idx -1, so it resolves the default namespace and uses the whole string.
			String uri = reader.getNamespaceURI(idx > 0 ? xsiType.substring(0, idx) : "");
			IType declared = INamespaces.DEFAULT.getType(uri, xsiType.substring(idx + 1));
			// An xsi:type that names no known type leaves the declared type in use.
			if (declared != null) {
				type = declared;
			}
		}
		if (type == null || !type.isComplexType()) {
			String text = reader.getElementText();
			IConverter converter = type == null ? null : Values.getConverter(type);
			return converter == null ? text : converter.parse(text);
		}
		// An explicit class wins over the type's mapping class; with neither, the properties go
		// into a LinkedHashMap in document order.
		Class target = clazz != null ? clazz : type.getMappingJavaClass();
		Object value;
		try {
			value = target == null ? new LinkedHashMap<String, Object>() : target.newInstance();
		} catch (Exception e) {
			throw new XMLSerializationException("CANNOT_CREATE_INSTANCE", new Object[] { target, e });
		}
		IProperty[] properties = type.getProperties();
		// Each pass reads one child element, and this element's own end tag ends the loop.
		while (reader.nextTag() == javax.xml.stream.XMLStreamConstants.START_ELEMENT) {
			IProperty child = null;
			for (IProperty p : properties) {
				// Matching uses the local name only, and the last property with that name wins.
				if (p.getName().equals(reader.getLocalName())) {
					child = p;
				}
			}
			if (child == null) {
				throw new XMLSerializationException("UNKNOWN_ELEMENT", new Object[] { reader.getLocalName(), type.getName() });
			}
			IType childType = child.getType();
			Object v = unmarshal(value, childType == null ? null : childType.getMappingJavaClass(), child, childType);
			// Repeated children accumulate in one list, which is created on the first occurrence
			// and stored on the value.
			if (child.isMany()) {
				List list = (List) Values.get(value, child.getName());
				if (list == null) {
					list = new ArrayList();
					Values.set(value, child.getName(), list);
				}
				list.add(v);
			} else {
				Values.set(value, child.getName(), v);
			}
		}
		return value;
	}
}
