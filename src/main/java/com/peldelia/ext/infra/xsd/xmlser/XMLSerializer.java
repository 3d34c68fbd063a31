/*
 * Converts bean objects to XML text and back, using the schema model in INamespaces.DEFAULT to
 * choose the root property and the value type. When the class is loaded it binds converters for
 * the built-in XML Schema simple types in ConverterRegistry. Marshalling writes through a
 * StreamWriter over a StringWriter, resolves the root property and type, and hands them to a
 * MarshallingContext. Unmarshalling first scans the text to read the root element name and any
 * xsi:type. It then parses the text again through an UnmarshallingContext. The namespace context
 * and style set on an instance are passed to the readers, writers and contexts it creates.
 */
package com.peldelia.ext.infra.xsd.xmlser;

import com.allavan.infra.xsd.ConverterRegistry;
import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;
import com.peldelia.ext.infra.xsd.XMLSerializationException;
import com.peldelia.ext.infra.xsd.model.INamespaces;
import com.peldelia.infra.xsd.impl.xmlser.EmptyMarshallingInterceptor;
import com.peldelia.infra.xsd.impl.xmlser.EmptyUnmarshallingInterceptor;
import com.peldelia.infra.xsd.impl.xmlser.MarshallingContext;
import com.peldelia.infra.xsd.impl.xmlser.QNameProperty;
import com.peldelia.infra.xsd.impl.xmlser.UnmarshallingContext;
import com.peldelia.infra.xsd.impl.xmlser.datatype.AnyURIConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.Base64BinaryConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.BigDecimalConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.BigIntegerConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.BooleanConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.ByteConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.DateConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.DateTimeConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.DoubleConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.FloatConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.HexBinaryConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.IntConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.LongConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.ShortConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.StringConverter;
import com.peldelia.infra.xsd.impl.xmlser.datatype.TimeConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

/**
 * XMLSerialer.
 */
public class XMLSerializer {
	/**
	 * Optional. When null, marshal leaves the writer's namespace setting untouched, while every
	 * StreamReader is given this value, null included.
	 */
	private NamespaceContext namespaceContext;
	/**
	 * Copied into each MarshallingContext and UnmarshallingContext without being read here; it
	 * stays 0 until setStyle is called.
	 */
	private int style;

	static {
		//Initialize base type.
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "string", new StringConverter());
		// Runs once, when the class is initialized, so the converters are in the shared registry
		// before any instance marshals or unmarshals; each one is keyed by the XML Schema
		// namespace and a type name.
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "int", new IntConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "integer", new BigIntegerConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "decimal", new BigDecimalConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "float", new FloatConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "short", new ShortConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "byte", new ByteConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "boolean", new BooleanConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "double", new DoubleConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "long", new LongConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "hexBinary", new HexBinaryConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "base64Binary", new Base64BinaryConverter());
		// Unsigned types reuse the converter of the next wider signed Java type, so the whole
		// unsigned range fits: unsignedByte (0 to 255) goes to short, unsignedShort to int,
		// unsignedInt to long and unsignedLong to BigInteger.
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "unsignedLong", new BigIntegerConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "unsignedByte", new ShortConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "unsignedShort", new IntConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "unsignedInt", new LongConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "anyURI", new AnyURIConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "dateTime", new DateTimeConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "date", new DateConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "time", new TimeConverter());
		ConverterRegistry.bind("http://www.w3.org/2001/XMLSchema", "ID", new StringConverter());
	}

	/**
	 * Get namespace context.
	 * 
	 * @return NamespaceContext.
	 */
	public NamespaceContext getNamespaceContext() {
		return this.namespaceContext;
	}

	/**
	 * Set namespace context.
	 * 
	 * @param nc
	 *            NamespaceContext.
	 */
	public void setNamespaceContext(NamespaceContext nc) {
		this.namespaceContext = nc;
	}

	public int getStyle(){
		return this.style;
	}
	
	public void setStyle(int style){
		this.style = style;
	}
	/**
	 * Transfrom the bean instance to xml format.
	 * 
	 * @param value
	 *            bean instance.
	 * @param type
	 *            bean type qname.
	 * @param rootElement
	 *            qname of root xml.
	 * @return xml text.
	 */
	public String marshal(Object value, QName type, QName rootElement) {
		return this.marshal(value, type, rootElement, null);
	}

	/**
	 * Transfrom the bean instance to xml format.
	 * 
	 * @param value
	 *            bean instance.
	 * @param type
	 *            bean type qname.
	 * @param rootElement
	 *            qname of root xml.
	 * @param interceptor
	 *            Interface MarshallingInterceptor.
	 * @return xml text.
	 */
	public String marshal(Object value, QName type, QName rootElement, IMarshallingInterceptor interceptor) {
		// The BufferedWriter holds output until it is flushed, so flush must run before
		// w.toString(); otherwise the returned text could be cut short.
		StreamWriter sw = new StreamWriter();
		Writer w = new StringWriter();
		sw.setWriter(new BufferedWriter(w));
		if (this.namespaceContext != null) {
			sw.setNamespaceContext(this.namespaceContext);
		}

		this.marshal(value, type, rootElement, sw, interceptor);
		sw.flush();
		sw.close();
		return w.toString();
	}

	/**
	 * Transfrom the bean instance to xml format.
	 * 
	 * @param value
	 *            bean instance.
	 * @param type
	 *            bean type qname.
	 * @param rootElement
	 *            qname of root xml.
	 * @param writer
	 *            StreamWriter.
	 * @param interceptor
	 *            Interface MarshallingInterceptor.
	 */
	private void marshal(Object value, QName type, QName rootElement, StreamWriter writer,
			IMarshallingInterceptor interceptor) {
		IMarshallingInterceptor mi = interceptor;
		IProperty rootProperty = null;

		// With no root element the element takes the type's QName, so type {urn:a}Order produces a
		// root element {urn:a}Order.
		if (rootElement != null) {
			rootProperty = INamespaces.DEFAULT.getProperty(rootElement.getNamespaceURI(), rootElement.getLocalPart(), false);
		} else {
			rootElement = type;
		}

		IType valueType = null;
		if (type != null) {
			valueType = INamespaces.DEFAULT.getType(type.getNamespaceURI(), type.getLocalPart());
		}

		// If no type is registered for the given QName, or the QName is null, the root property's
		// declared type is used. If there is no property either, nothing can be written, and the
		// exception names both QNames.
		if (valueType == null) {
			if (rootProperty == null) {
				throw new XMLSerializationException("NOT_FOUND_QNAME_FOR_PROPERTY_AND_TYPE", new Object[] { rootElement,
						type });
			}
			valueType = rootProperty.getType();
		}

		if (rootProperty != null) {
			// An abstract declared type keeps the caller's type, which must derive from it. A
			// concrete declared type replaces the caller's type entirely, so a subtype passed for
			// a non-abstract element is ignored.
			if (rootProperty.getType().isAbstract()) {
				this.checkTypeIsCompatible(rootProperty.getType(), valueType);
			} else {
				valueType = rootProperty.getType();
			}
		} else {
			// The root element has no declared property, so a synthetic one pairs the element name
			// with the resolved type.
			rootProperty = new QNameProperty(rootElement, valueType);
		}

		MarshallingContext mc = new MarshallingContext(writer);
		// A null interceptor becomes an EmptyMarshallingInterceptor, so the context always has an
		// interceptor to call.
		if (mi == null) {
			mi = new EmptyMarshallingInterceptor();
		}
		mc.setInterceptor(mi);
		mc.setStyle(this.style);
		mc.marshal(value, rootProperty, valueType);
	}

	/**
	 * Passes when valueType is type or derives from it, which it finds by walking getBaseType
	 * until null. For example, if C has base B and B has base A, checking C against A visits C, B
	 * and A and stops at A. Two nulls pass; a single null, or no match in the chain, throws with
	 * both types shown as uri#name.
	 */
	private void checkTypeIsCompatible(IType type, IType valueType) {
		if (type == null && valueType == null) {
			return;
		}

		if (type == null || valueType == null) {
			throw new XMLSerializationException("TYPE_NOT_COMPATIBLE", new Object[] { this.getTypeQName(type),
					this.getTypeQName(valueType) });
		}

		boolean check = false;
		IType v = valueType;

		for (; null != v;) {
			if (type.equals(v)) {
				check = true;
				break;
			}
			v = v.getBaseType();
		}

		if (!check) {
			throw new XMLSerializationException("TYPE_NOT_COMPATIBLE", new Object[] { this.getTypeQName(type),
					this.getTypeQName(valueType) });
		}
	}

	/**
	 * Joins the URI and the name with '#', so URI urn:a and name Order give "urn:a#Order"; a null
	 * type gives the text "null" for the error message.
	 */
	private String getTypeQName(IType type) {
		if (null == type) {
			return "null";
		} else {
			return type.getURI() + "#" + type.getName();
		}
	}

	/**
	 * Uses its own reader over the text, so each unmarshal path that calls this parses the
	 * document twice. Index 0 of the result holds the type QName, which may be null, and index 1
	 * holds the root element QName.
	 */
	private QName[] getTypeAndRootQName(String xml) {
		QName type = null;
		QName rootQName = null;

		StreamReader sr = new StreamReader();
		sr.setReader(new BufferedReader(new StringReader(xml)));
		sr.setNamespaceContext(this.namespaceContext);

		// Calls nextTag until the reader is on a start element, which is taken as the root. The
		// test comes before each move, so a reader already on a start element stays there.
		for (; !sr.isStartElement(); sr.nextTag()) {
			;
		}

		rootQName = new QName(sr.getNamespaceURI(), sr.getLocalName());
		// An xsi:type attribute on the root element takes precedence over the type declared for
		// that element.
		String typeStr = sr.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "type");
		if (typeStr != null) {
			// A prefixed value such as "p:Order" resolves p to a namespace URI through the reader
			// and keeps "Order" as the local part.
			int idx = typeStr.indexOf(":");
			if (idx > -1) {
				type = new QName(sr.getNamespaceURI(typeStr.substring(0, idx)), typeStr.substring(idx + 1));
			} else {
				// Without a colon idx is -1, so substring(0) keeps the whole value, and the
				// namespace comes from the empty prefix.
				type = new QName(sr.getNamespaceURI(""), typeStr.substring(idx + 1));
			}
		} else {
			// With no xsi:type, the type comes from the root element's declared property; an
			// undeclared root leaves the type null.
			IProperty property = INamespaces.DEFAULT.getProperty(rootQName.getNamespaceURI(), rootQName.getLocalPart(),
					false);
			if (property != null) {
				type = new QName(property.getType().getURI(), property.getType().getName());
			}
		}

		sr.close();
		return new QName[] { type, rootQName };
	}

	/**
	 * Transfrom the xml format to bean instance.
	 * 
	 * @param xml
	 *            xml text.
	 * @return bean instance.
	 */
	public Object unmarshal(String xml) {
		return this.unmarshal(xml, (IUnmarshallingInterceptor) null);
	}

	/**
	 * Transfrom the xml format to bean instance.
	 * 
	 * @param xml
	 *            xml text.
	 * @param interceptor
	 *            Interface UnmarshallingInterceptor.
	 * @return bean instance.
	 */
	public Object unmarshal(String xml, IUnmarshallingInterceptor interceptor) {
		// Both the type and the root element are read from the document itself.
		QName[] qnames = this.getTypeAndRootQName(xml);
		return this.unmarshal(xml, qnames[0], qnames[1], interceptor);
	}

	/**
	 * Transfrom the xml format to bean instance.
	 * 
	 * @param xml
	 *            xml text.
	 * @param type
	 *            bean type qname.
	 * @return bean instance.
	 */
	public Object unmarshal(String xml, QName type) {
		return this.unmarshal(xml, type, null);
	}

	/**
	 * Transfrom the xml format to bean instance.
	 * 
	 * @param xml
	 *            xml text.
	 * @param type
	 *            bean type qname.
	 * @param interceptor
	 *            Interface UnmarshallingInterceptor.
	 * @return bean instance.
	 */
	public Object unmarshal(String xml, QName type, IUnmarshallingInterceptor interceptor) {
		// An explicit type is required here; only the root element name is taken from the
		// document.
		if (type == null) {
			throw new XMLSerializationException("TYPE_QNAME_IS_NULL", xml);
		} else {
			QName[] qnames = this.getTypeAndRootQName(xml);
			return this.unmarshal(xml, type, qnames[1], interceptor);
		}
	}

	/**
	 * Unlike marshal, a type found for the given QName is never replaced by the root property's
	 * declared type. The property's type is used only when the type QName is null or not
	 * registered.
	 */
	private Object unmarshal(String xml, QName type, QName rootElement, IUnmarshallingInterceptor interceptor) {
		IUnmarshallingInterceptor ui = interceptor;
		IProperty rootProperty = null;
		if (rootElement != null) {
			rootProperty = INamespaces.DEFAULT.getProperty(rootElement.getNamespaceURI(), rootElement.getLocalPart(), false);
		}

		IType valueType = null;
		if (type != null) {
			valueType = INamespaces.DEFAULT.getType(type.getNamespaceURI(), type.getLocalPart());
		}

		if (valueType == null) {
			// A missing type is accepted when the root element is declared, or when the raw text
			// contains "nil=" anywhere, which is a plain substring test. In the nil case valueType
			// can stay null.
			if (rootProperty != null || xml.indexOf("nil=") != -1) {
				if (rootProperty != null) {
					valueType = rootProperty.getType();
				}
			} else {
				throw new XMLSerializationException("NOT_FOUND_QNAME_FOR_PROPERTY_AND_TYPE", new Object[] {
						rootElement, type });
			}
		}

		// Covers undeclared roots, including the nil case where valueType may still be null.
		if (rootProperty == null) {
			rootProperty = new QNameProperty(rootElement, valueType);
		}

		// A fresh reader starts again from the beginning of the text, separate from the scan in
		// getTypeAndRootQName.
		StreamReader reader = new StreamReader();
		reader.setReader(new BufferedReader(new StringReader(xml)));
		reader.setNamespaceContext(this.namespaceContext);
		UnmarshallingContext uc = new UnmarshallingContext(reader);
		uc.setStyle(this.style);
		if (ui == null) {
			ui = new EmptyUnmarshallingInterceptor();
		}
		uc.setInterceptor(ui);
		// A null type gives a null target class, and that null is passed on to the context.
		Class javaBeanClass = valueType == null ? null : valueType.getMappingJavaClass();
		Object value = uc.unmarshal(null, javaBeanClass, rootProperty, valueType);
		reader.close();
		return value;
	}
}
