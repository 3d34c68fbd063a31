/*
 * Per-call state that handlers read while writing; here that state is the serialize option.
 */
package com.peldelia.ext.data.serialize.marshal;

import com.peldelia.ext.data.serialize.SerializeOption;

/**
 * 一次序列化的上下文
 */
public interface IMarshallingContext {

	public SerializeOption getSerializeOption();
}
