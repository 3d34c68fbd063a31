/*
 * Wraps one logger and puts a bracketed tag naming the call phase in front of each message.
 */
package com.peldelia.ext.common.logging;

import com.allavan.system.logging.Logger;

/**
 * 系统日志记录器：记录调用的进入、退出（DEBUG级别）与异常（ERROR级别）
 */
public class SysLogger {

	private final Logger logger;

	/**
	 * Package-private, so instances come from classes in this package such as LoggerFactory.
	 */
	SysLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * @return DEBUG级别开启时返回true
	 */
	public boolean isSysEnabled() {
		// Entry and exit go out at DEBUG, so callers can test this before building costly
		// messages.
		return logger.isDebugEnabled();
	}

	public void entry(String message) {
		logger.debug("[entry]" + message);
	}

	public void exit(String message) {
		logger.debug("[exit]" + message);
	}

	public void exception(String message) {
		logger.error("[exception]" + message);
	}
}
