/*
 * One batch of model resource changes, split into added, modified and removed.
 */
package com.peldelia.ext.runtime.resource.model;

public interface IResourceCollection {

	public IModelResource[] addedModel();

	public IModelResource[] modifiedModel();

	public IModelResource[] removedModel();
}
