/*
 * Starts the runtime listeners in registry order and stops them in reverse order, passing both
 * calls the same event. Starting builds that event from the application context and three
 * configurations read from their files. The event is kept in a field, so stopListener hands
 * listeners the event of the most recent startListener. Both methods are synchronized, so a start
 * and a stop never run at once.
 */
package com.peldelia.runtime.core.impl;

import java.io.File;
import java.util.List;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.core.IRuntimeListenerManager;

/**
 * 按注册顺序启动运行期监听器，按相反顺序停止；启动与停止使用同一个RuntimeEvent，
 * 其中带有应用上下文以及系统、用户、用户本地三个配置（配置文件不存在时为null）。
 */
public class RuntimeListenerManagerImpl implements IRuntimeListenerManager {

	private static Logger logger = TraceLoggerFactory.getLogger(RuntimeListenerManagerImpl.class);

	/**
	 * Set by startListener and read again by stopListener.
	 */
	private RuntimeEvent event;

	public synchronized void startListener() {
		ApplicationContext context = ApplicationContext.getInstance();
		event = new RuntimeEvent();
		event.setApplicationContext(context);
		event.setSystemConfiguration(readConfiguration(context.getApplicationSysConfigurationFile()));
		event.setUserConfiguration(readConfiguration(context.getApplicationUserConfigurationFile()));
		event.setUserLocalConfiguration(readConfiguration(context.getApplicationUserLocalConfigurationFile()));
		// An exception from one listener's start propagates, and the listeners after it are not
		// started.
		for (IRuntimeListener listener : IRuntimeListenerRegistry.INSTANCE.getRuntimeListeners()) {
			listener.start(event);
			if (logger.isInfoEnabled()) {
				logger.info("Runtime listener {0} started.", new Object[] { listener.getClass().getName() });
			}
		}
	}

	public synchronized void stopListener() {
		List<IRuntimeListener> listeners = IRuntimeListenerRegistry.INSTANCE.getRuntimeListeners();
		// Walks backwards so the listener started last is stopped first.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			IRuntimeListener listener = listeners.get(i);
			if (logger.isInfoEnabled()) {
				logger.info("Runtime listener {0} stopping.", new Object[] { listener.getClass().getName() });
			}
			// A RuntimeException from one listener is logged so the remaining listeners still get
			// stopped.
			try {
				listener.stop(event);
			} catch (RuntimeException e) {
				logger.error("Stop the runtime listener " + listener.getClass().getName() + " error.", e);
			}
		}
	}

	private static Configuration readConfiguration(String path) {
		File file = new File(path);
		// Returns null when the path is not a regular file, so listeners must allow a missing
		// configuration.
		return file.isFile() ? Configuration.initConfiguration(file) : null;
	}
}
