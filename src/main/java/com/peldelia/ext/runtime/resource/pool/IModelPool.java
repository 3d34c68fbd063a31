/*
 * Shared store of loaded models and lazily pooled resource references. Loaders put either a built
 * model or only its resource, and remove entries by resource, contribution or record name.
 */
package com.peldelia.ext.runtime.resource.pool;

import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.runtime.resource.impl.ModelPoolImpl;

import java.util.Map;

public interface IModelPool {

	/**
	 * The single shared pool, backed by ModelPoolImpl, that the loaders write into.
	 */
	public static final IModelPool INSTANCE = new ModelPoolImpl();

	public void put(IModel model);

	public void put(IModelResource resource);

	public IModel[] remove(String contributionUri);

	public IModel remove(String contributionUri, String recordName);

	public IModel remove(IModelResource resource);

	public <T> T get(Class<T> type, String recordName);

	public <T> T getReference(Class<T> type, String recordName);

	public <T> T getReference(Class<T> type, String contributionName, String recordName);

	public <T> T get(Class<T> type, String contributionName, String recordName);

	public void clear();
	
	public Map<String,Map<String,IModelResource>>getModelResource();
}
