/*
 * Keeps trace loggers in a private log4j hierarchy, rooted at INFO and separate from the default
 * repository. Loggers come from that one shared hierarchy, so later reconfiguration also reaches
 * loggers obtained earlier. The trace config path and the contribution configs are remembered, so
 * each contribution change resets the hierarchy and replays the trace file first, then the
 * contribution files.
 */
package com.allavan.runtime.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

	private static final Hierarchy REPOSITORY = newRepository();

	/**
	 * @return 独立于log4j默认仓库的新仓库，根记录器级别为INFO
	 */
	public static Hierarchy newRepository() {
		return new Hierarchy(new RootLogger(Level.INFO));
	}

	/**
	 * 清除仓库的配置，再按各log4j的XML配置文件依次配置
	 */
	public static void configure(Hierarchy repository, String... configFilePaths) {
		// The reset removes existing appenders and levels before any file is applied, so calling
		// with no paths leaves the hierarchy unconfigured; later files add to or override earlier
		// ones.
		repository.resetConfiguration();
		for (String path : configFilePaths) {
			new DOMConfigurator().doConfigure(path, repository);
		}
	}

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
		// register and unRegister configure only the trace file, so contribution configs stay
		// unapplied until the next contribution change calls reconfigure.
		traceConfigPath = configFilePath;
		configure(REPOSITORY, configFilePath);
	}

	/**
	 * 设置跟踪日志根记录器的级别
	 */
	public static void setLevel(Level level) {
		REPOSITORY.getRootLogger().setLevel(level);
	}

	/**
	 * 清除跟踪日志配置
	 */
	public static void unRegister() {
		traceConfigPath = null;
		configure(REPOSITORY);
	}

	private static String traceConfigPath;

	private static final Map<String, String> CONTRIBUTION_CONFIGS = new LinkedHashMap<String, String>();

	/**
	 * 注册contribution的log4j配置文件（META-INF/log4j-contribution.xml），在跟踪日志配置之后生效；
	 * 同一contribution再次注册时替换其配置
	 * @param contributionName contribution名称
	 * @param configFilePath 配置文件路径
	 */
	public static synchronized void registerContributionConfiguration(String contributionName, String configFilePath) {
		// LinkedHashMap keeps the original position when a name is registered again, so replacing
		// A's path does not move A after B.
		CONTRIBUTION_CONFIGS.put(contributionName, configFilePath);
		reconfigure();
	}

	/**
	 * 注销contribution的log4j配置，未注册时同样重新配置
	 */
	public static synchronized void unRegisterContributionConfiguration(String contributionName) {
		CONTRIBUTION_CONFIGS.remove(contributionName);
		reconfigure();
	}

	/**
	 * 按跟踪日志配置与已注册的各contribution配置依次重新配置
	 */
	private static void reconfigure() {
		List<String> paths = new ArrayList<String>(CONTRIBUTION_CONFIGS.values());
		if (traceConfigPath != null) {
			// Inserting at index 0 applies contribution files after the trace file: with trace T
			// and contributions A then B, the order is T, A, B.
			paths.add(0, traceConfigPath);
		}
		configure(REPOSITORY, paths.toArray(new String[paths.size()]));
	}
}
