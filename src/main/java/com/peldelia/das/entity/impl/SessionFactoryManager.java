/*
 * Builds one Hibernate Configuration from the DAS Hibernate properties and every cached
 * entity-mapping file, and keeps it in RefreshRegistry under the class name. getConfiguration
 * builds it on first use, and DASSession reads table and column mappings from it.
 */
package com.peldelia.das.entity.impl;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.hibernate.cfg.Configuration;

import com.peldelia.ext.das.common.RefreshRegistry;
import com.peldelia.ext.das.common.config.DASInfConfig;
import com.peldelia.ext.das.common.fileloader.DASFileCacher;

/**
 * 由缓存的实体映射文件（Hibernate映射格式）建立映射配置。
 */
public class SessionFactoryManager {

	public static final SessionFactoryManager INSTANCE = new SessionFactoryManager();

	private static final String REGISTRY_NAME = SessionFactoryManager.class.getName();

	private SessionFactoryManager() {
	}

	/**
	 * 以当前缓存的全部实体映射文件重建映射配置
	 */
	public synchronized void refresh() {
		// Each refresh starts from a new Configuration, so mappings from files no longer in the
		// cache are dropped.
		Configuration configuration = new Configuration();
		configuration.addProperties(DASInfConfig.INSTANCE.getHibernateProperties());
		for (Map.Entry<String, byte[]> file : DASFileCacher.getFiles(DASFileCacher.ENTITY_MAPPING).entrySet()) {
			configuration.addInputStream(new ByteArrayInputStream(file.getValue()));
		}
		configuration.buildMappings();
		// The configuration is stored only after all mappings are built, so a failure while
		// building leaves the registry as it was.
		RefreshRegistry.INSTANCE.register(REGISTRY_NAME, configuration);
	}

	/**
	 * @return 映射配置，尚未建立时先建立
	 */
	public synchronized Configuration getConfiguration() {
		// Both methods are synchronized, so a first call from several threads builds the
		// configuration only once.
		if (RefreshRegistry.INSTANCE.get(REGISTRY_NAME) == null) {
			refresh();
		}
		return (Configuration) RefreshRegistry.INSTANCE.get(REGISTRY_NAME);
	}
}
