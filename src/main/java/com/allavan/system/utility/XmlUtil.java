/*
 * Thin DOM and XPath helpers: parsing a file or stream, selecting nodes by a path relative to an
 * element, and reading an optional attribute.
 */
package com.allavan.system.utility;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML工具类
 */
public class XmlUtil {

	/**
	 * 解析XML文件
	 * @param path 文件路径
	 * @return DOM文档
	 */
	public static Document parseFile(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Only parseFile turns on namespace awareness; parseStream uses the factory default, so
		// namespace URIs and local names are set only in documents from parseFile.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new File(path));
	}

	public static Document parseStream(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * @param relPath 相对element的路径，如handler、a/b
	 */
	public static NodeList findNodes(Element element, String relPath) throws Exception {
		// The element is the XPath context node, so "a/b" selects the b children of the a children
		// of element.
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(relPath, element, XPathConstants.NODESET);
	}

	/**
	 * 取元素的属性值，属性不存在时返回null
	 */
	public static String getAttrValue(Element element, String name) {
		// getAttribute alone returns "" for a missing attribute; the hasAttribute check keeps
		// absent apart from empty.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
