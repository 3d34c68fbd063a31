/*
 * One process-wide factory holds a single ContributionResourceResolver, created with the factory
 * and returned by every getResolver call.
 */
package com.peldelia.engine.component.impl;

/**
 * 模型资源定位器的工厂，默认在已加载的Contribution中定位
 */
public class ModelResourceResolverFactory {

	private static final ModelResourceResolverFactory INSTANCE = new ModelResourceResolverFactory();

	private final IModelResourceResolver resolver = new ContributionResourceResolver();

	public static ModelResourceResolverFactory getInstance() {
		return INSTANCE;
	}

	public IModelResourceResolver getResolver() {
		return resolver;
	}
}
