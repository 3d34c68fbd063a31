package com.peldelia.ext.runtime.resource.model;

/**
 * A model file paired with the resource accessor it was loaded from.
 */
public interface IModel {

    /**
     * 获取当前模型文件的资源访问器
     * 
     * @return
     */
    public IModelResource getResource();
    
    /**
     * 设置当前模型文件的资源访问器
     * 
     * @param resource
     */
    public void setResource(IModelResource resource);
}
