/*
 * Single shared holder of DAS runtime settings, written through setters and read through getters.
 * The fields are plain and unsynchronized, and no setter checks its value.
 */
package com.peldelia.ext.das.common.config;

import java.io.File;
import java.util.Properties;

/**
 * DAS的运行期配置，由DAS模块的配置处理器设置。
 */
public class DASInfConfig {

	public static final DASInfConfig INSTANCE = new DASInfConfig();

	private String confPath;

	/**
	 * Starts as an empty Properties rather than null, so the getter returns non-null unless a
	 * setter passes null.
	 */
	private Properties hibernateProperties = new Properties();

	/**
	 * Stays 0 until set.
	 */
	private int poolSize;

	/**
	 * Stays null until set.
	 */
	private File lobTempDir;

	/**
	 * The -1 default means no limit until configuration sets one.
	 */
	private int logRSLimit = -1;

	private int throwExceptionRSLimit = -1;

	/**
	 * Also defaults to -1; this class gives that value no further meaning.
	 */
	private int logRSCount = -1;

	private DASInfConfig() {
	}

	public void setConfPath(String confPath) {
		this.confPath = confPath;
	}

	public Properties getHibernateProperties() {
		return hibernateProperties;
	}

	public void setHibernateProperties(Properties hibernateProperties) {
		// Stores the given object as is, not a copy, so later changes the caller makes are visible
		// here.
		this.hibernateProperties = hibernateProperties;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public File getLobTempDir() {
		return lobTempDir;
	}

	public void setLobTempDir(File lobTempDir) {
		this.lobTempDir = lobTempDir;
	}

	/**
	 * @return 结果集超过此行数时记录日志，-1为不限
	 */
	public int getLogRSLimit() {
		return logRSLimit;
	}

	public void setLogRSLimit(int logRSLimit) {
		this.logRSLimit = logRSLimit;
	}

	/**
	 * @return 结果集超过此行数时抛出异常，-1为不限
	 */
	public int getThrowExceptionRSLimit() {
		return throwExceptionRSLimit;
	}

	public void setThrowExceptionRSLimit(int throwExceptionRSLimit) {
		this.throwExceptionRSLimit = throwExceptionRSLimit;
	}

	public int getLogRSCount() {
		return logRSCount;
	}

	public void setLogRSCount(int logRSCount) {
		this.logRSCount = logRSCount;
	}
}
