/*
 * A parsed XML element as handlers see it while rebuilding values. It exposes the tag, attributes
 * and text, links to its parent and children, and holds the rebuilt value once one is set.
 */
package com.peldelia.ext.data.serialize.unmarshal;

import com.peldelia.ext.data.serialize.ISerializationHandler;

import java.util.List;

/**
 * 反序列化时的一个XML元素
 */
public interface IUnmarshallingNode {

	public String getName();

	public String getAttribute(String name);

	/**
	 * @return 元素的文本
	 */
	public String getText();

	public Object getValue();

	/**
	 * 设置值后节点即为已反序列化
	 */
	public void setValue(Object value);

	public boolean isUnmarshalled();

	public boolean isRoot();

	public IUnmarshallingNode getParent();

	public List<IUnmarshallingNode> getChildren();

	/**
	 * @return 按节点的类型选取的处理器
	 */
	public ISerializationHandler getHandler();
}
