/*
 * Keeps ModuleHandlerRegister in step with added, modified and removed module handler resources,
 * keyed by each resource's URL. Module bean dependencies are then recalculated once, after all
 * changes.
 */
package com.peldelia.ext.common.config.startup;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.config.impl.ModuleHandlerRegister;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

public class ModuleHandlerModelLoader implements IModelLoader {

    private static Logger log = TraceLoggerFactory.getLogger(ModuleHandlerModelLoader.class);

    /**
     * 是否支持懒加载
     *
     * @return 支持懒加载时返回true。默认返回false。
     */
    @Override
    public boolean isSupportLazyLoading() {
        return false;
    }

    @Override
    public void load(IResourceCollection modelResource) {
        long begin = System.currentTimeMillis();
        log.debug("ModuleHandlerModelLoader load begin.");
        
    	// There is no try block in this method, so an exception from a register or unRegister call
    	// leaves the loop and skips the later resources and the dependency update.
    	for (IModelResource resource : modelResource.addedModel()) {
    		//注册新增的模块注册类
    		ModuleHandlerRegister.register(resource.getURL());
    	} 
    			
    	for (IModelResource resource : modelResource.modifiedModel()) {
    		//先注销掉本身，再进行注册模块注册类
    		ModuleHandlerRegister.unRegister(resource.getURL());
    		ModuleHandlerRegister.register(resource.getURL());
    	}
    	
    	for (IModelResource resource : modelResource.removedModel()) {
    		//注销掉本身
    		ModuleHandlerRegister.unRegister(resource.getURL());
    	}
    	
    	// Runs once per load call, after every registration change, rather than once per resource.
    	ModuleHandlerRegister.updateModuleBeanDepended();
    	
        log.debug("ModuleHandlerModelLoader load end.({0})",new Object[]{Long.valueOf(System.currentTimeMillis()-begin)});
    }

}
