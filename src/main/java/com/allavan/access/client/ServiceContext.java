/*
 * Locates logic components by name. The static shortcut creates a ServiceContext and passes a null
 * resolver. The instance method builds a LogicComponentDefine from the name and resolver, then
 * returns that define's newInstance result.
 */
package com.allavan.access.client;

import com.allavan.engine.component.ILogicComponent;
import com.peldelia.engine.component.impl.IModelResourceResolver;
import com.peldelia.ext.engine.component.LogicComponentDefine;

/**
 * 客户端定位服务的上下文
 */
public class ServiceContext {

	/**
	 * 用默认的资源定位器定位逻辑构件
	 */
	public static ILogicComponent locateBizLogic(String componentName) throws Exception {
		return new ServiceContext().locateBizLogic(componentName, null);
	}

	/**
	 * 定位逻辑构件
	 * 
	 * @param componentName 构件名，如com.foo.comp
	 * @param resolver 资源定位器，为null时用默认的
	 */
	public ILogicComponent locateBizLogic(String componentName, IModelResourceResolver resolver) throws Exception {
		return LogicComponentDefine.createDefine(componentName, resolver).newInstance();
	}
}
