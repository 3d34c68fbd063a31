/*
 * Reads and writes DataObject values by path. root must be a DataObject, or the cast fails with
 * ClassCastException.
 */
package com.allavan.data.xpath;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataHelper;

/**
 * 按SDO路径（如"id"、"dept/no"）读写DataObject的属性值。
 */
public class XPathLocator {

	private XPathLocator() {
	}

	public static XPathLocator newInstance() {
		return new XPathLocator();
	}

	public Object getValue(Object root, String xpath) {
		return ((DataObject) root).get(xpath);
	}

	/**
	 * 设置属性值；简单类型的值先转换为属性的类型，如Integer转为long属性的Long
	 */
	public void setValue(Object root, String xpath, Object value) {
		DataObject dataObject = (DataObject) root;
		Property property = dataObject.getInstanceProperty(xpath);
		// Conversion happens only for a found data-type property and a non-null value; otherwise
		// the value is set as given, and null is set unchanged.
		if (property != null && value != null && property.getType().isDataType()) {
			value = DataHelper.INSTANCE.convert(property, value);
		}
		dataObject.set(xpath, value);
	}
}
