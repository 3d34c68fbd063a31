/*
 * Looks up registered configurations in ConfigurationRegister. The system configuration sits under
 * a fixed key, and a contribution's configuration sits under the contribution prefix followed by
 * the contribution name.
 */
package com.allavan.common.config;

import com.allavan.infra.config.Configuration;
import com.peldelia.common.config.impl.ConfigurationRegister;

/**
 * 取已注册的配置
 */
public class ConfigurationFactory {

	/**
	 * @return 应用的系统配置（sys-config.xml），未注册时为null
	 */
	public static Configuration getSystemConfiguration() {
		return ConfigurationRegister.getConfiguration(ConfigurationRegister.SYSTEM_CONFIG);
	}

	/**
	 * @return contribution的配置（contribution.eosinf），未注册时为null
	 */
	public static Configuration getContributionConfiguration(String contributionName) {
		return ConfigurationRegister.getConfiguration(ConfigurationRegister.CONTRIBUTION_CONFIG_PREFIX + contributionName);
	}
}
