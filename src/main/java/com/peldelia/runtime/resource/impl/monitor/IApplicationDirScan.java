/*
 * Contract for an application-wide scan: call scan, then read the added, updated and removed
 * resource paths keyed by contribution directory, plus the contribution paths added and removed.
 */
package com.peldelia.runtime.resource.impl.monitor;

import java.util.List;
import java.util.Map;

public interface IApplicationDirScan {

    public void scan();
    
    public Map<String,List<String>> getAddedResource();

    public Map<String,List<String>> getUpdatedResource();

    public Map<String,List<String>> getRemovedResource();
    
    public List<String> getAddedContribution() ;

    public List<String> getRemovedContribution() ;
}
