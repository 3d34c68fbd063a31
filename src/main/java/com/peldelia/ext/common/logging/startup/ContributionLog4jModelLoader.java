/*
 * Applies a resource change set to the per-contribution logging configurations kept by
 * TraceLoggerFactory. Added and modified resources register the resource path under the name of
 * the contribution that owns it, and removed resources unregister that name. Each resource is
 * handled in its own try block, so one failure is logged as a warning and the rest still run.
 */
package com.peldelia.ext.common.logging.startup;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

/**
 * Contribution log4j的内容加载
 */
public class ContributionLog4jModelLoader implements IModelLoader {

	/**
	 * 日志跟踪类
	 */
	private static Logger log = TraceLoggerFactory.getLogger(ContributionLog4jModelLoader.class);


	/**
	 * Reports that lazy loading is not supported.
	 */
	public boolean isSupportLazyLoading() {
		return false;
	}

	/**
	 * 按新增、修改、删除的资源注册或注销contribution的日志配置
	 */
	public void load(IResourceCollection modelResource) {
		long begin = System.currentTimeMillis();
		log.debug("ContributionLog4jModelLoader load begin.");
		IModelResource[] addedResources = modelResource.addedModel();
		IModelResource[] updateedResources = modelResource.modifiedModel();
		IModelResource[] removedResources = modelResource.removedModel();
		for(IModelResource resource : addedResources){
			try{
				String contributionName = resource.getOwnerContribution().getName();
				TraceLoggerFactory.registerContributionConfiguration(contributionName, resource.getPath());
			} catch (Exception e) {
				log.warn("ContributionLog4jModelLoader add[Resource={0}] error!", new Object[] {resource}, e);
			}
		}
		// Modified resources take the same registration call as added ones, passing the current
		// path under the same contribution name.
		for(IModelResource resource : updateedResources){
			try{
				String contributionName = resource.getOwnerContribution().getName();
				TraceLoggerFactory.registerContributionConfiguration(contributionName, resource.getPath());
			} catch (Exception e) {
				log.warn("ContributionLog4jModelLoader update[Resource={0}] error!", new Object[] {resource}, e);
			}
		}
		for(IModelResource resource : removedResources){
			try{
				String contributionName = resource.getOwnerContribution().getName();
				// Removal needs only the owning contribution's name; the resource path is not
				// used.
				TraceLoggerFactory.unRegisterContributionConfiguration(contributionName);
			} catch (Exception e) {
				log.warn("ContributionLog4jModelLoader remove[Resource={0}] error!", new Object[] {resource}, e);
			}
		}
		// The value logged is the elapsed time in milliseconds since the start of load.
		log.debug("ContributionLog4jModelLoader load end.({0})", new Object[] {System.currentTimeMillis()-begin});
	}

	
}
