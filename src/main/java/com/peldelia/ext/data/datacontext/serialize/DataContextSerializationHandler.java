/*
 * Serializes and deserializes data context objects. When marshalling, only the context's root
 * object is written, as a child node named "rootObject". When unmarshalling, it builds the
 * context, attaches it to its parent node, records it under its id, and then hands each child node
 * to the handler registered for that child's class. Those child values come back through
 * setChildValue, which writes each one into the context as a bean property named after the child
 * node.
 */
package com.peldelia.ext.data.datacontext.serialize;

import com.allavan.data.datacontext.DataContextFactory;
import com.allavan.data.datacontext.IDataContext;
import com.allavan.data.serialize.SerializeException;
import com.peldelia.ext.data.common.ClassHelper;
import com.peldelia.ext.data.serialize.AbstractSerializationHandler;
import com.peldelia.ext.data.serialize.ISerializationHandler;
import com.peldelia.ext.data.serialize.SerializationHandlerRegistry;
import com.peldelia.ext.data.serialize.SerializationHelper;
import com.peldelia.ext.data.serialize.marshal.IMarshallingContext;
import com.peldelia.ext.data.serialize.marshal.IMarshallingNode;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingContext;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 数据上下文(IDataContext)序列化、反序列化
 * <p/>
 */
public class DataContextSerializationHandler extends AbstractSerializationHandler implements ISerializationHandler {

	/**
	 * Accepts IDataContext and every class that implements or extends it.
	 */
	public boolean canHandle(Class clazz) {
		return IDataContext.class.isAssignableFrom(clazz);
	}

	public List<IMarshallingNode> doInMarshal(IMarshallingNode currentNode, IMarshallingContext context) {
		IDataContext dataContext = (IDataContext) currentNode.getValue();

		// The type attribute, "java:" plus the concrete class name, is written only in verbose
		// mode or when the node asks for meta data. The unmarshaller can use it to choose the
		// class to instantiate.
		if (context.getSerializeOption().isVerbose() || currentNode.needMeta()) {
			currentNode.addAttribute(SerializationHelper.TYPE, "java:" + dataContext.getClass().getName());
		}

		// The returned list always holds exactly one node, so no other state of the context is
		// marshalled.
		List<IMarshallingNode> propertyNodes = new ArrayList<IMarshallingNode>();
		// rootObject
		IMarshallingNode childNode = currentNode.createChildNode();
		childNode.setName("rootObject");
		childNode.setValue(dataContext.getRootObject());
		propertyNodes.add(childNode);
		
		return propertyNodes;
	}

	public void doInUnmarshal(IUnmarshallingNode currentNode, IUnmarshallingContext context) {
		Class clazz = SerializationHelper.getClass(currentNode);
		Object object = null;
		try {
			// The class's default constructor is tried first. If the class can't be resolved or
			// instantiated, any exception falls back to the factory, which is keyed by the node
			// name.
			object = ClassHelper.getDefaultConstrutor(clazz).newInstance();
		} catch (Exception e) {
			object = DataContextFactory.create(currentNode.getName());
		}
		// The value is set and linked to the parent before the children are read, so the parent
		// already holds this object while its children are being filled.
		currentNode.setValue(object);
		if (!currentNode.isRoot()) {
			currentNode.getParent().getHandler().setChildValue(currentNode, context);
		}

		String objectId = currentNode.getAttribute(SerializationHelper.ID);
		// Only nodes that carry an id are registered with the context.
		if (objectId != null) {
			context.addUnmarshalledObject(objectId, object);
		}
		List<IUnmarshallingNode> children = currentNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IUnmarshallingNode childNode = children.get(i);
			// Children that were already unmarshalled elsewhere are skipped, so they are not built
			// twice.
			if (childNode.isUnmarshalled()) {
				continue;
			}
			childNode.getName();
			try {
				Class nodeClass = SerializationHelper.getClass(childNode);
				// Any failure while resolving the child's class or unmarshalling it is wrapped in
				// a SerializeException, which ends the whole unmarshal.
				SerializationHandlerRegistry.getHandler(nodeClass).unmarshal(childNode, context);
			} catch (Exception e) {
				throw new SerializeException(e);
			}
		}
	}

	public int getOrder() {
		return 11;
	}

	/**
	 * Writes the child's value into the parent's bean property of the same name. For example, a
	 * child named "rootObject" sets the context's rootObject through its setter. A missing or
	 * read-only property throws a SerializeException.
	 */
	public void setChildValue(IUnmarshallingNode childNode, IUnmarshallingContext context) throws SerializeException {
		Object parentObject = childNode.getParent().getValue();

		try {
			PropertyUtils.setProperty(parentObject, childNode.getName(), childNode.getValue());
		} catch (Exception e) {
			throw new SerializeException(e);
		}
	}
}
