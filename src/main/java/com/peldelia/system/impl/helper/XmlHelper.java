/*
 * Reads XML through DOM: parsing is handed to XmlUtil, and getNodeValue builds on findElements.
 */
package com.peldelia.system.impl.helper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.allavan.system.utility.XmlUtil;

/**
 * DOM的读取
 */
public class XmlHelper {

	public static Document parsseDocument(String path) throws Exception {
		return XmlUtil.parseFile(path);
	}

	/**
	 * @return parent下名为tag的直接子元素
	 */
	public static List<Element> findElements(Element parent, String tag) {
		List<Element> ret = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Compares getNodeName, the qualified name, so with tag "item" a child written
			// "x:item" does not match; grandchildren are never searched.
			if (node instanceof Element && tag.equals(node.getNodeName())) {
				ret.add((Element) node);
			}
		}
		return ret;
	}

	/**
	 * @return parent下第一个名为tag的子元素的文本（去掉首尾空白），没有时为null
	 */
	public static String getNodeValue(Element parent, String tag) {
		List<Element> elements = findElements(parent, tag);
		// getTextContent joins the text of all descendants, not just direct text nodes.
		return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
	}
}
