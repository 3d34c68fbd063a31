/*
 * Base for handlers that turn one configuration module into a model and apply it. Subclasses
 * convert between modules and model with toModel and toModule, then apply or withdraw the model
 * with toLoad and toUnload. configurations holds the files either as passed in or as read from
 * paths.
 */
package com.allavan.common.config.mbean;

import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;

import java.io.File;

/**
 * 模块配置处理器：把配置文件中某一模块（各配置文件中的同名模块，按配置文件顺序）转换为模型并加以应用。
 * 子类须提供以Configuration[]为参数的构造函数，ConfigurationHelper以此创建处理器。
 *
 * @param <T> 模块的配置模型
 */
public abstract class AbstractConfigurationHandler<T> {

	/**
	 * 处理器所属的配置文件
	 */
	protected final Configuration[] configurations;

	public AbstractConfigurationHandler(Configuration[] configurations) {
		this.configurations = configurations;
	}

	/**
	 * @param fileLocations 配置文件路径
	 */
	public AbstractConfigurationHandler(String[] fileLocations) {
		// The array follows the path order, and each file is read immediately. A file that cannot
		// be read makes Configuration throw IllegalStateException, so no handler is built.
		this.configurations = new Configuration[fileLocations.length];
		for (int i = 0; i < fileLocations.length; i++) {
			configurations[i] = Configuration.initConfiguration(new File(fileLocations[i]));
		}
	}

	/**
	 * 由模块的配置生成模型
	 * @param modules 各配置文件中此处理器的模块，至少一个
	 */
	public abstract T toModel(Module[] modules);

	/**
	 * 把模型写回模块
	 */
	public abstract void toModule(T model, Module[] modules);

	/**
	 * 应用模型
	 */
	public abstract void toLoad(T model);

	/**
	 * 撤销已应用的模型
	 */
	public abstract void toUnload();
}
