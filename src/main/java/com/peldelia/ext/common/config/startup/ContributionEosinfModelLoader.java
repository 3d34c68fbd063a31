/*
 * Keeps each contribution's configuration registered and loaded as its .eosinf resource is added,
 * changed or removed. load handles added resources first, then modified ones, then removed ones.
 * An addition registers the resource path under the owning contribution's name and loads it in the
 * "contribution" scope. A modification reloads the configuration and applies it again. A removal
 * unloads it and then drops the registration. Each resource is handled in its own try block, so a
 * failure is logged as a warning and the remaining resources are still processed.
 */
package com.peldelia.ext.common.config.startup;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.config.impl.ConfigurationHelper;
import com.peldelia.common.config.impl.ConfigurationRegister;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

/**
 * 构件包.eosinf配置的model loader
 */
public class ContributionEosinfModelLoader implements IModelLoader {

    private static Logger log = TraceLoggerFactory.getLogger(ContributionEosinfModelLoader.class);

    /**
     * 是否支持懒加载
     *
     * @return 支持懒加载时返回true。默认返回false。
     */
    @Override
    public boolean isSupportLazyLoading() {
        return false;
    }

    /**
     * 从系统中加载新的模型资源。
     *
     * @param modelResource 资源容器。
     */
    @Override
    public void load(IResourceCollection modelResource) {
        long begin = System.currentTimeMillis();
        log.debug("ContributionEosinfModelLoader load begin.");

        // All three arrays are read before any processing starts, and additions are handled before
        // modifications and removals.
        IModelResource[] addedResources = modelResource.addedModel();
        IModelResource[] updateedResources = modelResource.modifiedModel();
        IModelResource[] removedResources = modelResource.removedModel();

        for(IModelResource resource : addedResources){
            //处理新增的.eosinf
            try{
                String contributionName = resource.getOwnerContribution().getName();
                ConfigurationRegister.registeContributionConfig(contributionName,resource.getPath());
                // The configuration is looked up by contribution name only after the registration
                // above, and is then loaded in the "contribution" scope.
                Configuration[] configs = {ConfigurationFactory.getContributionConfiguration(contributionName)};
                ConfigurationHelper.initLoad(configs,"contribution");
            }catch(Exception e){
                log.warn("ContributionEosinfModelLoader add[Resource={0}] error!",new Object[]{resource},e);
            }

        }
        for(IModelResource resource : updateedResources){
            //处理修改的.eosinf
            try {
                String contributionName = resource.getOwnerContribution().getName();
                // Any exception in this block is caught and logged below, including a
                // NullPointerException if the lookup yields no configuration to reload.
                Configuration config = ConfigurationFactory.getContributionConfiguration(contributionName);
                //重新读取配置
                config.reload();
                Configuration[] configs = {config};
                ConfigurationHelper.reloadAndApply(configs,"contribution");
            }catch(Exception e){
                log.warn("ContributionEosinfModelLoader update[Resource={0}] error!",new Object[]{resource},e);
            }
        }

        for(IModelResource resource : removedResources){
            //处理移除的.eosinf
            try {
                String contributionName = resource.getOwnerContribution().getName();
                Configuration[] configs = {ConfigurationFactory.getContributionConfiguration(contributionName)};
                // Unloading runs while the contribution's configuration is still registered, and
                // the registration is removed only afterwards.
                ConfigurationHelper.unLoad(configs, "contribution");
                ConfigurationRegister.unRegisteContributionConfig(contributionName);
            }catch(Exception e){
                log.warn("ContributionEosinfModelLoader remove[Resource={0}] error!",new Object[]{resource},e);
            }
        }

        log.debug("ContributionEosinfModelLoader load end.({0})",new Object[]{Long.valueOf(System.currentTimeMillis()-begin)});
    }

}
