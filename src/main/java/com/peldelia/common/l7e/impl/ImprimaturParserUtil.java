/*
 * Builds Imprimatur records from a licence XML file: each license element becomes one record keyed
 * by its edition, and each property element beneath it becomes an ImprimaturProperty, with nested
 * property elements parsed recursively into the parent's comps map.
 */
package com.peldelia.common.l7e.impl;

import com.peldelia.common.l7e.impl.property.ImprimaturConcurrency;
import com.peldelia.common.l7e.impl.property.ImprimaturInternational;
import com.peldelia.ext.common.l7e.Imprimatur;
import com.peldelia.ext.common.l7e.ImprimaturProperty;

import com.allavan.system.utility.XmlUtil;
import com.peldelia.system.impl.helper.XmlHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * 读取许可文件。格式：
 * 
 * <pre>
 * &lt;licenses&gt;
 *   &lt;license edition="" licensee="" embed="true" release="" productFamily="" sign=""&gt;
 *     &lt;property name="expiration" value="2030-12-31" required="true"/&gt;
 *     &lt;property name="group"&gt;&lt;property name="child" value="true"/&gt;&lt;/property&gt;
 *     &lt;property name="x" value="y" dynamic="true"/&gt;
 *   &lt;/license&gt;
 * &lt;/licenses&gt;
 * </pre>
 */
public class ImprimaturParserUtil {

	/**
	 * @param path 许可文件路径
	 * @return 按文件中的顺序，以edition为键的许可记录
	 */
	public static Map<String, Imprimatur> parseImprimaturFile(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This parser feature rejects any DOCTYPE declaration, so a licence file containing one
		// fails to parse and the exception propagates.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();
		Map<String, Imprimatur> result = new LinkedHashMap<String, Imprimatur>();
		for (Element element : XmlHelper.findElements(root, "license")) {
			Imprimatur imprimatur = new Imprimatur();
			// getAttribute gives "" for a missing attribute while getAttrValue gives null, so a
			// missing release stays null but a missing edition becomes "".
			imprimatur.setEdition(element.getAttribute("edition"));
			imprimatur.setLicensee(element.getAttribute("licensee"));
			// parseBoolean is true only for "true" in any case; a missing or other value is false.
			imprimatur.setEmbed(Boolean.parseBoolean(element.getAttribute("embed")));
			imprimatur.setRelease(XmlUtil.getAttrValue(element, "release"));
			imprimatur.setProductFamily(XmlUtil.getAttrValue(element, "productFamily"));
			imprimatur.setSign(XmlUtil.getAttrValue(element, "sign"));
			for (Element child : XmlHelper.findElements(element, "property")) {
				imprimatur.addProperty(parseProperty(child));
			}
			// A repeated edition replaces the earlier record but keeps its first position:
			// editions A, B, A give the second A, then B.
			result.put(imprimatur.getEdition(), imprimatur);
		}
		return result;
	}

	private static ImprimaturProperty parseProperty(Element element) {
		String name = element.getAttribute("name");
		ImprimaturProperty property;
		// Only the names "concurrency" and "international" get their own subclasses; any other
		// name becomes a plain ImprimaturProperty.
		if ("concurrency".equals(name)) {
			property = new ImprimaturConcurrency();
		} else if ("international".equals(name)) {
			property = new ImprimaturInternational();
		} else {
			property = new ImprimaturProperty();
		}
		property.setName(name);
		property.setValue(XmlUtil.getAttrValue(element, "value"));
		property.setRequired(Boolean.parseBoolean(element.getAttribute("required")));
		property.setDynamic(Boolean.parseBoolean(element.getAttribute("dynamic")));
		for (Element child : XmlHelper.findElements(element, "property")) {
			ImprimaturProperty childProperty = parseProperty(child);
			// Children with the same name overwrite one another in comps, the last one winning.
			property.getComps().put(childProperty.getName(), childProperty);
		}
		return property;
	}
}
