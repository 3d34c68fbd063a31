/*
 * Writes one value as an element through the StreamWriter, recursing into complex types property
 * by property. depth counts the complex values still open, so currentIsRoot is true only while the
 * outermost element's start tag is being written. The style is kept for getStyle, and the
 * interceptor is only stored.
 */
package com.peldelia.infra.xsd.impl.xmlser;

import com.allavan.infra.xsd.IConverter;
import com.allavan.infra.xsd.IMarshallingContext;
import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;
import com.peldelia.ext.infra.xsd.xmlser.ConverterHelper;
import com.peldelia.ext.infra.xsd.xmlser.IMarshallingInterceptor;
import com.peldelia.ext.infra.xsd.xmlser.StreamWriter;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Writes a value as the element of a property: a simple value as text by its type's converter,
 * a bean or map as one child element a property of its complex type, a null as xsi:nil.
 */
public class MarshallingContext implements IMarshallingContext {
	private StreamWriter writer;

	private IMarshallingInterceptor interceptor;

	private int style;

	private int depth;

	public MarshallingContext(StreamWriter writer) {
		this.writer = writer;
	}

	public void setInterceptor(IMarshallingInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	public boolean currentIsRoot() {
		return depth == 0;
	}

	public void marshal(Object value, IProperty property, IType type) {
		ConverterHelper.writeStartElement(property, type, writer, this);
		if (value == null) {
			ConverterHelper.writeXSInsURI(writer);
			// Only a null passed in directly becomes an xsi:nil element; null child properties are
			// skipped below.
			writer.writeAttribute(Values.XSI, "nil", "true");
		} else if (!type.isComplexType()) {
			IConverter converter = Values.getConverter(type);
			// When neither the type nor any of its base types has a converter, toString supplies
			// the text.
			writer.writeCharacters(converter == null ? value.toString() : converter.print(value));
		} else {
			depth++;
			for (IProperty child : type.getProperties()) {
				Object v = Values.get(value, child.getName());
				// Each collection or array item becomes its own element with the child's name, so
				// a null item is written as a nil element.
				if (child.isMany() && v instanceof Collection) {
					for (Object item : (Collection) v) {
						marshal(item, child, child.getType());
					}
				} else if (child.isMany() && v != null && v.getClass().isArray()) {
					for (int i = 0; i < Array.getLength(v); i++) {
						marshal(Array.get(v, i), child, child.getType());
					}
				} else if (v != null) {
					marshal(v, child, child.getType());
				}
			}
			depth--;
		}
		writer.writeEndElement();
	}
}
