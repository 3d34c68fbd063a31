/*
 * Builds IModelResource batches for tests, in the shape that model loaders receive them.
 * contribution makes the owning contribution's metadata from a directory's name and path. resource
 * wraps a file in a dynamic proxy. added, modified and removed each return a new collection whose
 * matching list holds that one resource. The three model getters copy their list into a fresh
 * array, so a collection made by added gives one element from addedModel and empty arrays from
 * modifiedModel and removedModel.
 */
package com.peldelia.ext.common;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;

/**
 * Hands model loaders a batch of files of one contribution, as the resource notifier does.
 */
class Resources implements IResourceCollection {

	private final List<IModelResource> added = new ArrayList<IModelResource>();

	private final List<IModelResource> modified = new ArrayList<IModelResource>();

	private final List<IModelResource> removed = new ArrayList<IModelResource>();

	static ContributionMetaData contribution(File dir) {
		ContributionMetaData meta = new ContributionMetaData();
		meta.setName(dir.getName());
		meta.setContributionLocation(dir.getPath());
		return meta;
	}

	/**
	 * The proxy answers getPath, getURL and getOwnerContribution from the captured file and owner,
	 * and answers any other method name with file.toString().
	 */
	static IModelResource resource(final File file, final ContributionMetaData owner) {
		return (IModelResource) Proxy.newProxyInstance(Resources.class.getClassLoader(), new Class[] { IModelResource.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getPath":
						return file.getPath();
					case "getURL":
						return file.toURI().toURL();
					case "getOwnerContribution":
						return owner;
					default:
						return file.toString();
					}
				});
	}

	static Resources added(File file, ContributionMetaData owner) {
		Resources resources = new Resources();
		// Each factory starts from a new Resources, so collections never share entries and the
		// other two lists stay empty.
		resources.added.add(resource(file, owner));
		return resources;
	}

	static Resources modified(File file, ContributionMetaData owner) {
		Resources resources = new Resources();
		resources.modified.add(resource(file, owner));
		return resources;
	}

	static Resources removed(File file, ContributionMetaData owner) {
		Resources resources = new Resources();
		resources.removed.add(resource(file, owner));
		return resources;
	}

	public IModelResource[] addedModel() {
		// toArray with a zero-length array allocates a new array of the list's size, so callers
		// get a copy and not the backing list.
		return added.toArray(new IModelResource[0]);
	}

	public IModelResource[] modifiedModel() {
		return modified.toArray(new IModelResource[0]);
	}

	public IModelResource[] removedModel() {
		return removed.toArray(new IModelResource[0]);
	}
}
