/*
 * Gives access to the physical resource behind a contribution model.
 */
package com.allavan.runtime.resource;

/**
 * 
 * 功能说明：组件模型接口.<br>
 */
public interface IContributionModel {
	public IContributionResource getResource();
}
