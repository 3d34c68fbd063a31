/*
 * A contribution model that can be linked to, and return, the resource it was loaded from.
 */
package com.peldelia.ext.runtime.resource.model;

import com.allavan.runtime.resource.IContributionModel;

public interface IModel extends IContributionModel {

    /**
     * 获取当前模型文件的资源访问器
     * 
     * @return
     */
	public IModelResource getResource();

	public void setResource(IModelResource resource);

}
