/*
 * Contract for one kind of contribution resource deployment, called once per contribution deploy
 * or removal event.
 */
package com.peldelia.ext.system.deploy.contribution;

import com.allavan.system.application.mbean.ContributionOprStatusModel;

public interface IContributionResourceDeployer {
    
    /**
     * Name matched, ignoring case, against resource subfolder names to choose this deployer's
     * folder.
     */
    public String getOptionName();
    
    /**
     * 返回是否加载成功，如果ContributionDeployEvent的getType不被任何deployer支持的情况下，返回null
     * 
     * @param arg
     * @param event
     * @return
     */
    public ContributionOprStatusModel deploy(ContributionDeployArg arg, ContributionDeployEvent event);
}
