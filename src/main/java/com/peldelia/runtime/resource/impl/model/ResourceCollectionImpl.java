/*
 * Collects model resources into three lists (added, modified and removed) through the add methods,
 * and hands each list out as an array for a loader's load call. Every getter copies into a new
 * array, so changing a returned array leaves the lists untouched. A resource added twice appears
 * twice, and an empty list gives a zero-length array.
 */
package com.peldelia.runtime.resource.impl.model;

import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

import java.util.ArrayList;
import java.util.List;

public class ResourceCollectionImpl implements IResourceCollection {

    private List<IModelResource> addedResource = new ArrayList<IModelResource>();

    private List<IModelResource> modifyedResource = new ArrayList<IModelResource>();

    private List<IModelResource> removedResource = new ArrayList<IModelResource>();
    
    public IModelResource[] addedModel() {
        return addedResource.toArray(new IModelResource[0]);
    }

    public IModelResource[] modifiedModel() {
        return modifyedResource.toArray(new IModelResource[0]);
    }

    public IModelResource[] removedModel() {
        return removedResource.toArray(new IModelResource[0]);
    }

    public void addAddedResource(IModelResource resource){
        addedResource.add(resource);
    }
    
    public void addModifyedResource(IModelResource resource){
        modifyedResource.add(resource);
    }
    
    public void addRemoveedResource(IModelResource resource){
        removedResource.add(resource);
    }
}
