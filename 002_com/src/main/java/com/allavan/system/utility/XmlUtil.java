package com.allavan.system.utility;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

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
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new File(path));
	}

	/**
	 * 查找元素下所有指定名称的子孙元素
	 */
	public static NodeList findNodes(Element element, String name) {
		return element.getElementsByTagName(name);
	}

	/**
	 * 取元素的属性值，属性不存在时返回null
	 */
	public static String getAttrValue(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
