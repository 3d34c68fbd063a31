package com.peldelia.engine.component.impl;

import com.peldelia.ext.runtime.resource.model.IModelResource;

/**
 * 按模型URI（如a/b/c/c.eosComponentType）定位模型资源
 */
public interface IModelResourceResolver {

	/**
	 * @return 资源，找不到时为null
	 */
	IModelResource findResourceByURI(String uri);

	/**
	 * @return 资源的模型URI
	 */
	String resourcePath(IModelResource resource) throws Exception;
}
