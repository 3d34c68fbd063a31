/*
 * Maps file suffixes to the model loaders that handle them and keeps the suffixes in ascending
 * priority order. The first loader registered for a suffix fixes that suffix's priority, and later
 * loaders for it only join its loader list. A loader can be registered as an instance or by class
 * name; a class name is loaded and instantiated reflectively.
 */
package com.peldelia.runtime.resource.impl.registry;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModelLoaderRegistry {

    private static ModelLoaderRegistry INSTANCE = new ModelLoaderRegistry();

    private static Logger logger = TraceLoggerFactory.getLogger(ModelLoaderRegistry.class);

    private Map<String, List<IModelLoader>> modelLoaders = new ConcurrentHashMap<String, List<IModelLoader>>();

    private List<Integer> priorityList = new ArrayList<Integer>();

    private List<String> suffixList = new ArrayList<String>();

    private ModelLoaderRegistry() {
    }

    public static ModelLoaderRegistry getInstance() {
        return INSTANCE;
    }

    public List<IModelLoader> getModelLoader(String suffix) {
        return modelLoaders.get(suffix);
    }

    public void registerModelLoader(String suffix, int priority, IModelLoader modelLoader) {
        List<IModelLoader> loaders = modelLoaders.get(suffix);
        // For a known suffix the loader is appended unless one of the same class is already
        // present. The early return skips the priority lists, so a different priority passed here
        // is ignored.
        if (loaders != null) {
            if (exists(loaders, modelLoader)) {
                return;
            }
            loaders.add(modelLoader);
            return;
        } else {
            loaders = new ArrayList<IModelLoader>();
            loaders.add(modelLoader);
            modelLoaders.put(suffix, loaders);
        }
        // The new suffix goes before the first entry with a strictly higher priority. With
        // priorities [1, 5], priority 3 lands at index 1 and gives [1, 3, 5], while another 5 goes
        // after the existing 5, so equal priorities keep registration order.
        if (priorityList.size() != 0) {
            boolean inserted = false;
            for (int i = 0; i < priorityList.size(); i++) {
                int listedPriority = priorityList.get(i); // keep suffixes ordered by ascending priority
                if (listedPriority > priority) {
                    priorityList.add(i, priority);
                    suffixList.add(i, suffix);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                priorityList.add(priority);
                suffixList.add(suffix);
            }   
        } else {
            priorityList.add(priority);
            suffixList.add(suffix);
        }
    }

    /**
     * Loaders are matched by class name, so a second instance of a class already registered is
     * dropped.
     */
    private boolean exists(List<IModelLoader> loaders, IModelLoader modelLoader) {
        boolean result = false;
        if (loaders != null && modelLoader != null) {
            Iterator<IModelLoader> iterator = loaders.iterator();
            while (iterator.hasNext()) {
                IModelLoader loader = iterator.next();
                if (StringUtil.equal(loader.getClass().getName(), modelLoader.getClass().getName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the live ordered list, not a copy.
     */
    public List<String> getModelLoaderSuffix() {
        return suffixList;
    }

    public void registerModelLoader(String suffix, int priority, String modelLoaderClass) {
        try {
            // The class is loaded through the current thread's context class loader and built with
            // its no-argument constructor. A class that is not an IModelLoader is only logged at
            // trace level. Load and creation errors are logged but not thrown, so the caller gets
            // no signal of failure.
            Class clazz = Thread.currentThread().getContextClassLoader().loadClass(modelLoaderClass);
            Object obj = clazz.newInstance();
            if (obj instanceof IModelLoader) {
                registerModelLoader(suffix, priority, (IModelLoader) obj);
            } else {
                if (logger.isTraceEnabled()) {
                    logger.trace("Load class " + modelLoaderClass + " isn't the instanceof IModelLoader.class.");
                }
            }
        } catch (ClassNotFoundException e) {
            logger.error("Load class " + modelLoaderClass + " error.", e);
        } catch (InstantiationException e) {
            logger.error("Load class " + modelLoaderClass + " error.", e);
        } catch (IllegalAccessException e) {
            logger.error("Load class " + modelLoaderClass + " error.", e);
        }
    }

    public void clear() {
        modelLoaders.clear();
        priorityList.clear();
        suffixList.clear();
    }
}
