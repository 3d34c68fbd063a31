/*
 * Contract for a pluggable handler of one family of classes. canHandle selects it, and doInMarshal
 * writes one node and returns the child nodes left to process. unmarshal builds the object for a
 * node, and setChildValue is called on a parent's handler to attach a child's value.
 */
package com.peldelia.ext.data.serialize;

import com.allavan.data.serialize.SerializeException;
import com.peldelia.ext.data.serialize.marshal.IMarshallingContext;
import com.peldelia.ext.data.serialize.marshal.IMarshallingNode;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingContext;
import com.peldelia.ext.data.serialize.unmarshal.IUnmarshallingNode;

import java.util.List;

/**
 * 一类对象的序列化处理器，由SerializationHandlerRegistry按类选取
 */
public interface ISerializationHandler {

	/**
	 * May receive null, which stands for a null value.
	 */
	public boolean canHandle(Class clazz);

	/**
	 * 写出当前节点的属性
	 * @return 需要继续序列化的子节点
	 */
	public List<IMarshallingNode> doInMarshal(IMarshallingNode currentNode, IMarshallingContext context);

	/**
	 * 由节点构造对象（可能是对已反序列化对象的引用），并交给父节点
	 */
	public void unmarshal(IUnmarshallingNode currentNode, IUnmarshallingContext context);

	/**
	 * AbstractSerializationHandler calls this for nodes without the reference attribute.
	 */
	public void doInUnmarshal(IUnmarshallingNode currentNode, IUnmarshallingContext context);

	/**
	 * 把已反序列化的子节点的值设到父节点的对象上
	 */
	public void setChildValue(IUnmarshallingNode childNode, IUnmarshallingContext context) throws SerializeException;

	/**
	 * @return 多个处理器都能处理同一个类时，较小者优先
	 */
	public int getOrder();
}
