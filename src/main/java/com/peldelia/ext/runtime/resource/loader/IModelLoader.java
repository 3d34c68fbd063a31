/*
 * Loads one batch of resource changes and states whether it can defer building models.
 */
package com.peldelia.ext.runtime.resource.loader;

import com.peldelia.ext.runtime.resource.model.IResourceCollection;

public interface IModelLoader {

	public void load(IResourceCollection modelResources);

	public boolean isSupportLazyLoading();
}
