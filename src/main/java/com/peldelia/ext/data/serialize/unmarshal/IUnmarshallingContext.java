/*
 * Handlers store each rebuilt object under its id and fetch it again when a later reference names
 * that id.
 */
package com.peldelia.ext.data.serialize.unmarshal;

/**
 * 一次反序列化的上下文：按"__id"记录已反序列化的对象，供"__ref"引用
 */
public interface IUnmarshallingContext {

	public void addUnmarshalledObject(String id, Object object);

	public Object getUnmarshalledObject(String id);
}
