package com.peldelia.ext.runtime.resource.model;

import com.allavan.runtime.resource.IContributionModel;
import com.allavan.runtime.resource.IContributionResource;

public interface IModel extends IContributionModel {

	public IContributionResource getResource();

	/**
	 * AbstractModelLoader sets this right after doLoad, before the model enters the pool.
	 */
	public void setResource(IContributionResource resource);

}
