/*
 * Registry of XSD namespaces filled by loading schema nodes, offering lookups of namespaces, types
 * and properties by namespace URI and explicit Java-class-to-type mappings.
 */
package com.peldelia.ext.infra.xsd.model;

import com.allavan.infra.xsd.model.IProperty;
import com.allavan.infra.xsd.model.IType;
import com.peldelia.ext.infra.xsd.node.IXSDNode;

import javax.xml.namespace.QName;

public interface INamespaces {

	/**
	 * Shared instance created by NamespacesFactory when the interface is initialized.
	 */
	public static INamespaces DEFAULT = NamespacesFactory.create();

	public void load(IXSDNode schema);

	public void load(IXSDNode[] schemas);

	public void addClassTypeMapping(Class clazz, QName typeName);

	public void deleteNamespace(String uri);

	public INamespace getNamespace(String uri);

	public INamespace[] list();

	public IType getType(String namespaceURI, String typeName);

	public IProperty getProperty(String namespaceURI, String propName, boolean isAttribute);

}
