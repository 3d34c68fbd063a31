/*
 * Writes an element's start tag with the namespace declarations and xsi:type attributes the
 * marshalling style requires. Prefixes ns_0, ns_1 and so on are bound on demand, and a namespace
 * declaration is written only when its prefix was newly bound.
 */
package com.peldelia.ext.infra.xsd.xmlser;

import com.allavan.infra.xsd.IMarshallingContext;
import com.allavan.infra.xsd.IXMLWriter;
import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;

public class ConverterHelper {

	/**
	 * Returns the prefix only when it was just bound, null if nsuri already had one; e.g. with
	 * ns_0 and ns_1 taken, ns_2 is bound.
	 */
	public static String setPrefixIfAbsent(IXMLWriter writer, String nsuri){
		String prefix= writer.getPrefix(nsuri);
		if(prefix==null){
			int i=0;
			while(writer.getNamespaceURI("ns_"+ i) !=null){
				i++;
			}
			prefix="ns_"+ i;
			writer.setPrefix(prefix, nsuri);
			return prefix;
		}else{
			return null;
		}
	}

	public static void writeXSInsURI(IXMLWriter writer){
		if(writer.getPrefix("http://www.w3.org/2001/XMLSchema-instance")==null){
			writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			writer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		}
	}

	public static void writeStartElement(IProperty property, IType type, IXMLWriter writer, IMarshallingContext context) {
		int style=context.getStyle();

		// Style 2 writes every name unqualified and always adds xsi:type; style 1 writes a
		// qualified root by its local name only.
		if(property.isQualified() &&style!=2){
			String prefix=ConverterHelper.setPrefixIfAbsent(writer,property.getURI());
				if(style==1 && context.currentIsRoot()){
					writer.writeStartElement(property.getName());
				}else{
					writer.writeStartElement(property.getURI(),property.getName());
				}
				if(prefix!=null){
					writer.writeNamespace(prefix,property.getURI());
				}
			}else{
				writer.writeStartElement(property.getName());
		}

		if(type.isComplexType()){
			ConverterHelper.writeTypeNs(type,writer);
		}

		// xsi:type is also written on a root whose property is local or unqualified.
		if( (style==2) ||
			(context.currentIsRoot() && (!property.isGlobal() || !property.isQualified()))){
			ConverterHelper.writeXSIType(type, writer);
		}
		if(context.currentIsRoot()){
			ConverterHelper.writeXSInsURI(writer);
		}

	}

	private static String writeTypeNs(IType type, IXMLWriter writer) {
		String prefix=ConverterHelper.setPrefixIfAbsent(writer, type.getURI());
		if(prefix!=null) {
			writer.writeNamespace(prefix,type.getURI());
		}else{
			prefix=writer.getPrefix(type.getURI());
		}
		return prefix;
	}

	/**
	 * Produces xsi:type="prefix:TypeName", declaring the type's namespace and the xsi namespace
	 * first when they are not bound yet.
	 */
	private static void writeXSIType(IType type, IXMLWriter writer) {
		String prefix=ConverterHelper.writeTypeNs(type, writer);
		ConverterHelper.writeXSInsURI(writer);
		writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "type", prefix+":"+type.getName());
	}

}
