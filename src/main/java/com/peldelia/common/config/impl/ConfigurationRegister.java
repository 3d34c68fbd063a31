/*
 * Holds one Configuration per key in a static map; setting a key to null removes it, which every
 * unRegiste method relies on.
 */
package com.peldelia.common.config.impl;

import com.allavan.infra.config.Configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置的注册表：应用的系统、用户、用户本地配置（键"APP:SYSTEM"、"APP:USER"、"APP:LOCAL"）
 * 以及各contribution的配置（键"CONTRIBUTION:"加contribution名称）
 */
public class ConfigurationRegister {

	public static final String SYSTEM_CONFIG = "APP:SYSTEM";

	public static final String USER_CONFIG = "APP:USER";

	public static final String USER_LOCAL_CONFIG = "APP:LOCAL";

	public static final String CONTRIBUTION_CONFIG_PREFIX = "CONTRIBUTION:";

	/**
	 * A plain HashMap guarded by the class lock: register and getConfiguration are synchronized,
	 * and the other methods go through register.
	 */
	private static final Map<String, Configuration> CONFIGS = new HashMap<String, Configuration>();

	/**
	 * 注册配置，configuration为null（配置文件不存在）时注销该键
	 */
	public static synchronized void register(String key, Configuration configuration) {
		if (configuration == null) {
			CONFIGS.remove(key);
		} else {
			CONFIGS.put(key, configuration);
		}
	}

	public static synchronized Configuration getConfiguration(String key) {
		return CONFIGS.get(key);
	}

	public static void unRegisteSystemConfig() {
		register(SYSTEM_CONFIG, null);
	}

	public static void unRegisteUserConfig() {
		register(USER_CONFIG, null);
	}

	public static void unRegisteUserLocalConfig() {
		register(USER_LOCAL_CONFIG, null);
	}

	/**
	 * 读取并注册contribution的配置文件
	 * @param contributionName contribution名称
	 * @param filePath 配置文件（contribution.eosinf）路径
	 */
	public static void registeContributionConfig(String contributionName, String filePath) {
		// Whatever initConfiguration returns is passed on, so a null result drops any
		// configuration already registered for the contribution; for "crm" the key is
		// "CONTRIBUTION:crm".
		register(CONTRIBUTION_CONFIG_PREFIX + contributionName, Configuration.initConfiguration(new File(filePath)));
	}

	public static void unRegisteContributionConfig(String contributionName) {
		register(CONTRIBUTION_CONFIG_PREFIX + contributionName, null);
	}
}
