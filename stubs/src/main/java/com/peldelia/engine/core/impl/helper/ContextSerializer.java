// Stand-in for the page-flow engine, which is not here: just enough for EOSPageflowUtil to run.
package com.peldelia.engine.core.impl.helper;

import com.allavan.data.datacontext.IDataContext;
import com.allavan.system.utility.ObjectUtil;

import java.io.IOException;
import java.util.Base64;

/**
 * STAND-IN for the page-flow engine (not here): just enough for EOSPageflowUtil to run.
 * Serializes a context's root object to text (Java serialization in Base64) and back.
 */
public class ContextSerializer {

	public static String serializeRootObject(IDataContext context) throws IOException {
		return Base64.getEncoder().encodeToString(ObjectUtil.object2Bytes(context.getRootObject()));
	}

	public static Object deserialize(String text) throws Exception {
		return ObjectUtil.bytes2Object(Base64.getDecoder().decode(text), Thread.currentThread().getContextClassLoader());
	}
}
