/*
 * Builds loggers by name from the trace logger factory. Engine loggers join "engine" directly with
 * the type string, so the type has to bring its own leading underscore. The system logger is
 * always named "sys_service".
 */
package com.peldelia.ext.common.logging;

import com.allavan.runtime.core.TraceLoggerFactory;

/**
 * 引擎日志（S型日志）与系统日志记录器的工厂，记录器取自应用的跟踪日志，
 * 名称为"engine"或"sys"加上引擎类型，如"engine_service"，在log4j-trace.xml中配置其级别与输出。
 */
public class LoggerFactory {

	/**
	 * 创建指定引擎类型的引擎日志记录器
	 * @param type 引擎类型，如"_service"
	 */
	public static EngineLogger getCurrentEngineLogger(String type) {
		// Each call wraps a new EngineLogger around the trace logger and keeps the type string
		// with it.
		return new EngineLogger(TraceLoggerFactory.getLogger("engine" + type), type);
	}

	/**
	 * 取当前数据上下文中缓存的服务引擎日志记录器
	 */
	public static EngineLogger getServiceCurrentEngineLogger() {
		// Nothing is created here; the logger comes from EngineLoggerHolders.
		return EngineLoggerHolders.getServiceCurrentEngineLogger();
	}

	/**
	 * 取服务的系统日志记录器
	 */
	public static SysLogger getServiceSysLogger() {
		return new SysLogger(TraceLoggerFactory.getLogger("sys_service"));
	}
}
