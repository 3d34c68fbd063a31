/*
 * Callback interface that receives a ResourceLoadEvent and is registered in
 * ResourceLoaderListenerRegistry.
 */
package com.peldelia.ext.runtime.resource;

/**
 * 内容包载入监控接口
 * 
 */
public interface IResourceLoadListener {

	public void load(ResourceLoadEvent event);

}
