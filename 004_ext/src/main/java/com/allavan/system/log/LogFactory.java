package com.allavan.system.log;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

import com.allavan.system.logging.Logger;

/**
 * 服务器的系统日志工厂，日志记录器位于独立的log4j仓库中，由服务器config目录下的log4j配置文件配置。
 */
public class LogFactory {

	private static final Hierarchy REPOSITORY = new Hierarchy(new RootLogger(Level.INFO));

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(REPOSITORY.getLogger(clazz.getName()));
	}

	public static void register(String configFilePath) {
		REPOSITORY.resetConfiguration();
		new DOMConfigurator().doConfigure(configFilePath, REPOSITORY);
	}

	public static void unRegister() {
		REPOSITORY.resetConfiguration();
	}
}
