package com.allavan.runtime.core;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

import com.allavan.system.logging.Logger;

/**
 * 应用的跟踪日志工厂，日志记录器位于独立的log4j仓库中，由log4j-trace.xml配置。
 * 注册配置之前取得的记录器在注册之后同样生效。
 */
public class TraceLoggerFactory {

	private static final Hierarchy REPOSITORY = new Hierarchy(new RootLogger(Level.INFO));

	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public static Logger getLogger(String name) {
		return new Logger(REPOSITORY.getLogger(name));
	}

	/**
	 * 按log4j的XML配置文件配置跟踪日志
	 * @param configFilePath 配置文件的绝对路径
	 */
	public static void register(String configFilePath) {
		REPOSITORY.resetConfiguration();
		new DOMConfigurator().doConfigure(configFilePath, REPOSITORY);
	}

	/**
	 * 清除跟踪日志配置
	 */
	public static void unRegister() {
		REPOSITORY.resetConfiguration();
	}
}
