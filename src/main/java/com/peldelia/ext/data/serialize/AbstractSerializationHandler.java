/*
 * Resolves back-references during unmarshalling. A node with the REF attribute takes the object
 * already registered under that id and hands it to its parent's handler. Every other node goes to
 * the subclass's doInUnmarshal.
 */
package com.peldelia.ext.data.serialize;

import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingContext;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingNode;

/**
 * 序列化处理器基类：带"__ref"属性的节点取已反序列化的同一对象，其余节点交给doInUnmarshal
 */
public abstract class AbstractSerializationHandler implements ISerializationHandler {

	public void unmarshal(IUnmarshallingNode currentNode, IUnmarshallingContext context) {
		String ref = currentNode.getAttribute(SerializationHelper.REF);
		if (ref == null) {
			doInUnmarshal(currentNode, context);
			return;
		}
		currentNode.setValue(context.getUnmarshalledObject(ref));
		// The root has no parent, so its value stays only on the node.
		if (!currentNode.isRoot()) {
			currentNode.getParent().getHandler().setChildValue(currentNode, context);
		}
	}
}
