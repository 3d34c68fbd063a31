/*
 * Resolves model resources through ResourceHelper and wraps each file found as a
 * FileModelResource; the path of a resource is its URI.
 */
package com.peldelia.engine.component.impl;

import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.runtime.resource.impl.FileModelResource;

import java.io.File;

/**
 * 在已加载的Contribution中按先后顺序定位模型资源
 */
public class ContributionResourceResolver implements IModelResourceResolver {

	public IModelResource findResourceByURI(String uri) {
		// A URI that ResourceHelper cannot find gives null instead of a resource.
		File file = ResourceHelper.getResource(uri);
		return file == null ? null : new FileModelResource(file);
	}

	public String resourcePath(IModelResource resource) throws Exception {
		return resource.getURI();
	}
}
