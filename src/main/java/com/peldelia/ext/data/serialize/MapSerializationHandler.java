/*
 * Serializes any Map as a type attribute, written when needed, plus one child per entry named by
 * the key's string form. Unmarshalling reverses this: it instantiates the recorded class, attaches
 * and registers the new map, then unmarshals each child through the handler chosen for the child's
 * class.
 */
package com.peldelia.ext.data.serialize;

import com.allavan.data.serialize.SerializeException;
import com.peldelia.ext.data.common.ClassHelper;
import com.peldelia.ext.data.serialize.marshal.IMarshallingContext;
import com.peldelia.ext.data.serialize.marshal.IMarshallingNode;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingContext;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Map：每个键值对写为一个以键为名的子元素
 */
public class MapSerializationHandler extends AbstractSerializationHandler {

	public boolean canHandle(Class clazz) {
		return Map.class.isAssignableFrom(clazz);
	}

	public List<IMarshallingNode> doInMarshal(IMarshallingNode currentNode, IMarshallingContext context) {
		Map<?, ?> map = (Map<?, ?>) currentNode.getValue();
		// The type goes out in verbose mode or when the node asks for metadata.
		if (context.getSerializeOption().isVerbose() || currentNode.needMeta()) {
			currentNode.addAttribute(SerializationHelper.TYPE, SerializationHelper.getType(map.getClass()));
		}
		List<IMarshallingNode> entryNodes = new ArrayList<IMarshallingNode>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			IMarshallingNode childNode = currentNode.createChildNode();
			// Keys become names through String.valueOf, so a null key becomes "null" and the keys
			// 1 and "1" both become "1". After unmarshalling, every key is a String.
			childNode.setName(String.valueOf(entry.getKey()));
			childNode.setValue(entry.getValue());
			entryNodes.add(childNode);
		}
		return entryNodes;
	}

	public void doInUnmarshal(IUnmarshallingNode currentNode, IUnmarshallingContext context) {
		try {
			// The concrete class comes from the node and must have a no-argument constructor,
			// which may be non-public.
			currentNode.setValue(ClassHelper.getDefaultConstrutor(SerializationHelper.getClass(currentNode)).newInstance());
		} catch (Exception e) {
			throw new SerializeException(e);
		}
		// The new map is attached to its parent and registered by id before its children are read.
		// A child that refers back to this map therefore resolves to this same instance.
		if (!currentNode.isRoot()) {
			currentNode.getParent().getHandler().setChildValue(currentNode, context);
		}
		String objectId = currentNode.getAttribute(SerializationHelper.ID);
		if (objectId != null) {
			context.addUnmarshalledObject(objectId, currentNode.getValue());
		}
		for (IUnmarshallingNode childNode : currentNode.getChildren()) {
			// Children already unmarshalled are skipped, so none is read twice.
			if (!childNode.isUnmarshalled()) {
				SerializationHandlerRegistry.getHandler(SerializationHelper.getClass(childNode)).unmarshal(childNode, context);
			}
		}
	}

	/**
	 * Called by each child; the child's name, a String, becomes the map key.
	 */
	public void setChildValue(IUnmarshallingNode childNode, IUnmarshallingContext context) {
		((Map) childNode.getParent().getValue()).put(childNode.getName(), childNode.getValue());
	}

	public int getOrder() {
		// The registry tries lower orders first; 20 only matters against other handlers that also
		// accept Map classes.
		return 20;
	}
}
