/*
 * Contract for scanning one contribution directory: call scan, then read the lists of added,
 * updated and removed file paths.
 */
package com.peldelia.runtime.resource.impl.monitor;

import java.util.List;

public interface IContributionDirScan {

    public void scan();
    
    public List<String> getAddedResource();

    public List<String> getUpdatedResource();

    public List<String> getRemovedResource();

}
