/*
 * Hands out Logger wrappers over loggers from one private log4j hierarchy. register configures
 * that hierarchy from a file path, and unRegister calls the configure overload that takes no path.
 */
package com.allavan.system.log;

import org.apache.log4j.Hierarchy;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

/**
 * 服务器的系统日志工厂，日志记录器位于独立的log4j仓库中，由服务器config目录下的log4j配置文件配置。
 */
public class LogFactory {

	private static final Hierarchy REPOSITORY = TraceLoggerFactory.newRepository();

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(REPOSITORY.getLogger(clazz.getName()));
	}

	public static void register(String configFilePath) {
		TraceLoggerFactory.configure(REPOSITORY, configFilePath);
	}

	public static void unRegister() {
		TraceLoggerFactory.configure(REPOSITORY);
	}
}
