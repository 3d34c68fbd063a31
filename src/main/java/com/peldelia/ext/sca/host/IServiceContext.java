/*
 * Read-only view of a running service: its name and contribution metadata.
 */
package com.peldelia.ext.sca.host;

import com.allavan.runtime.resource.ContributionMetaData;

public interface IServiceContext {
    
    public ContributionMetaData getContributionMetaData();

    public String getServiceName();

}
