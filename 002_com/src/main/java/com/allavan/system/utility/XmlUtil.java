package com.allavan.system.utility;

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

	public static Document parseStream(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * @param relPath 相对element的路径，如a/b
	 */
	public static NodeList findNodes(Element element, String relPath) throws Exception {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(relPath, element, XPathConstants.NODESET);
	}
}
