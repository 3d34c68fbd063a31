/*
 * Writes null, strings, Booleans and numbers as element text with no child nodes, and reads them
 * back from the element's type attribute and text. After a value is rebuilt, it is passed up
 * through the parent's handler via setChildValue so the parent can place it.
 */
package com.peldelia.ext.data.serialize;

import com.allavan.data.serialize.SerializeException;
import com.peldelia.ext.data.serialize.marshal.IMarshallingContext;
import com.peldelia.ext.data.serialize.marshal.IMarshallingNode;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingContext;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingNode;

import java.util.Collections;
import java.util.List;

/**
 * null、String、Boolean和数值：写为元素文本，读回时由类的String构造函数构造
 */
public class SimpleValueSerializationHandler extends AbstractSerializationHandler {

	public boolean canHandle(Class clazz) {
		return SerializationHelper.isSimple(clazz);
	}

	public List<IMarshallingNode> doInMarshal(IMarshallingNode currentNode, IMarshallingContext context) {
		Object value = currentNode.getValue();
		if (value == null) {
			currentNode.addAttribute(SerializationHelper.NULL, "true");
		} else {
			// A child String stays untyped unless verbose is set; an Integer 42 writes
			// "__type"="java:java.lang.Integer" with text "42".
			if (context.getSerializeOption().isVerbose() || currentNode.needMeta()) {
				currentNode.addAttribute(SerializationHelper.TYPE, SerializationHelper.getType(value.getClass()));
			}
			currentNode.setText(value.toString());
		}
		return Collections.emptyList();
	}

	public void doInUnmarshal(IUnmarshallingNode currentNode, IUnmarshallingContext context) {
		Class clazz = SerializationHelper.getClass(currentNode);
		try {
			if (clazz == null || clazz == String.class) {
				currentNode.setValue(clazz == null ? null : currentNode.getText());
			} else {
				// Any other class is rebuilt through its public String constructor, such as new
				// Integer("42"). A Number type that has no such constructor fails with a
				// SerializeException.
				currentNode.setValue(clazz.getConstructor(String.class).newInstance(currentNode.getText()));
			}
		} catch (Exception e) {
			throw new SerializeException(e);
		}
		if (!currentNode.isRoot()) {
			currentNode.getParent().getHandler().setChildValue(currentNode, context);
		}
	}

	/**
	 * 简单值没有子节点
	 */
	public void setChildValue(IUnmarshallingNode childNode, IUnmarshallingContext context) {
	}

	public int getOrder() {
		return 10;
	}
}
