// Stand-in for the page-flow engine's model loader of .flow files, which is not here.
package com.peldelia.engine.core.impl;

import com.peldelia.engine.core.impl.process.PageflowProxy;
import com.peldelia.ext.runtime.resource.loader.AbstractModelLoader;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;

/**
 * STAND-IN for the page-flow engine (not here): puts each .flow file of a contribution into the
 * model pool as a PageflowProxy under its URI (a/b/c.flow), and reloads or drops it as the file
 * changes or goes.
 */
public class PageflowModelLoader extends AbstractModelLoader {

	public IModel doLoad(IModelResource resource) {
		try {
			return PageflowProxy.read(resource);
		} catch (Exception e) {
			throw new IllegalArgumentException("Read the page flow " + resource.getURL() + " error.", e);
		}
	}
}
