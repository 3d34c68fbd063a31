/*
 * Handlers fill this node while marshalling: they read its value, add attributes or text, and
 * create child nodes that the serializer then writes recursively.
 */
package com.peldelia.ext.data.serialize.marshal;

/**
 * 序列化时的一个XML元素：名称、值及处理器写出的属性和文本
 */
public interface IMarshallingNode {

	public Object getValue();

	public void setValue(Object value);

	public void setName(String name);

	/**
	 * @return 读回时无法由节点推断值的类型，需写出"__type"
	 */
	public boolean needMeta();

	public void addAttribute(String name, String value);

	public void setText(String text);

	/**
	 * @return 新的子节点，由处理器设置名称和值后返回给序列化器
	 */
	public IMarshallingNode createChildNode();
}
