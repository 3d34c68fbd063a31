/*
 * Base for loaders that take a whole change batch at once. load pulls the added, modified and
 * removed arrays from the collection, optionally traces their paths, and passes all three to
 * doLoad in one call. Lazy loading is never offered.
 */
package com.peldelia.ext.runtime.resource.loader;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

public abstract class AbstractBatchModelLoader implements IModelLoader {

    private static Logger logger = TraceLoggerFactory.getLogger(AbstractBatchModelLoader.class);

    public void load(IResourceCollection modelResources) {
        IModelResource[] added = modelResources.addedModel();
        IModelResource[] modifyed = modelResources.modifiedModel();
        IModelResource[] removed = modelResources.removedModel();

        // The listing is built only when tracing is on, and a null or empty array adds no heading.
        if (logger.isTraceEnabled()) {
            StringBuffer sb = new StringBuffer();
            if (added != null && added.length > 0) {
                sb.append("Added resource:\n");
                for (IModelResource resource : added) {
                    sb.append("\t" + resource.getPath());
                }
            }

            if (modifyed != null && modifyed.length > 0) {
                sb.append("Updated resource:\n");
                for (IModelResource resource : modifyed) {
                    sb.append("\t" + resource.getPath());
                }
            }

            if (removed != null && removed.length > 0) {
                sb.append("Removed resource:\n");
                for (IModelResource resource : removed) {
                    sb.append("\t" + resource.getPath());
                }
            }

            logger.trace("Batch load resource:\n" + sb.toString());
        }

        doLoad(added, modifyed, removed);
    }

    public boolean isSupportLazyLoading() {
        return false;
    }

    /**
     * Subclasses get the arrays exactly as the collection returned them, so any of them may be
     * null or empty.
     */
    public abstract void doLoad(IModelResource[] added, IModelResource[] modifyed, IModelResource[] removed);
}
