/*
 * Base for loaders that build one model per resource and store the results in the shared
 * IModelPool. load handles added, then updated, then removed resources. In lazy mode only the
 * resource reference is pooled. Otherwise doLoad builds the model, which is linked back to its
 * resource before it is pooled.
 */
package com.peldelia.ext.runtime.resource.loader;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.RuntimeHelper;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;
import com.peldelia.ext.runtime.resource.pool.IModelPool;

public abstract class AbstractModelLoader implements IModelLoader {

	private static Logger logger = TraceLoggerFactory.getLogger(AbstractModelLoader.class);

	public boolean isSupportLazyLoading() {
		return true;
	}

	public void load(IResourceCollection modelResources) {
		IModelResource[] addedResources = modelResources.addedModel();
		IModelResource[] updateedResources = modelResources.modifiedModel();
		IModelResource[] removedResources = modelResources.removedModel();

		// Computed once per batch, so every resource in this call uses the same mode.
		boolean isLazyLoading = isLazyLoading();

		// The arrays are iterated without null checks, so the collection must return arrays,
		// possibly empty.
		for (IModelResource resource : addedResources) {
			if (isLazyLoading) {
				if (logger.isTraceEnabled()) {
					logger.trace("Loading resource reference: " + resource.getURL());
				}
				IModelPool.INSTANCE.put(resource);
			} else {
				try {
					long start = System.currentTimeMillis();
					IModel model = doLoad(resource);
					model.setResource(resource);
					long end = System.currentTimeMillis();
					if (logger.isInfoEnabled()) {
						logger.info("Loading resource: " + resource.getURL() + ". Time :" + (end - start));
					}
					IModelPool.INSTANCE.put(model);
				} catch (Throwable e) {
					if (logger.isErrorEnabled()) {
						logger.error("Loading resource: " + resource.getURL() + " error. ", e);
					}
				}
			}
		}

		for (IModelResource resource : updateedResources) {
			// The old entry is removed before reloading, so if doLoad then fails, the resource is
			// left out of the pool entirely.
			IModelPool.INSTANCE.remove(resource);

			if (isLazyLoading) {
				IModelPool.INSTANCE.put(resource);

				if (logger.isTraceEnabled()) {
					logger.trace("Updating resource: " + resource.getURL());
				}
			} else {
				try {
					long start = System.currentTimeMillis();
					IModel model = doLoad(resource);
					model.setResource(resource);
					long end = System.currentTimeMillis();
					if (logger.isInfoEnabled()) {
						logger.info("Updating resource: " + resource.getURL() + ". Time :" + (end - start));
					}
					IModelPool.INSTANCE.put(model);
				} catch (Throwable e) {
					if (logger.isErrorEnabled()) {
						logger.error("Loading resource: " + resource.getURL() + " error. ", e);
					}
				}
			}
		}

		for (IModelResource resource : removedResources) {
			IModelPool.INSTANCE.remove(resource);
			if (logger.isTraceEnabled()) {
				logger.trace("Removing resource: " + resource.getURL());
			}
		}
	}

	public boolean isLazyLoading() {
		// True only when the global loading mode from RuntimeHelper is on and the subclass reports
		// support. A subclass returning false always loads eagerly.
		return RuntimeHelper.getLoadingMode() && isSupportLazyLoading();
	}

	public abstract IModel doLoad(IModelResource resource);
}
