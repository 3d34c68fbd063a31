/*
 * Wraps one log4j logger and adds MessageFormat patterns, a level check before any formatting, and
 * caller location. Every convenience method funnels into write, which passes this class's name as
 * the FQCN, so log4j reports the line that called Logger rather than a line inside it.
 */
package com.allavan.system.logging;

import java.text.MessageFormat;

import org.apache.log4j.Level;

/**
 * 日志记录器，包装log4j的Logger；带参数的消息按MessageFormat格式化（{0}、{1}…）
 */
public class Logger {

	private static final String FQCN = Logger.class.getName();

	private final org.apache.log4j.Logger logger;

	public Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public String getName() {
		return logger.getName();
	}

	public void setLevel(Level level) {
		logger.setLevel(level);
	}

	public boolean isLevelEnabled(Level level) {
		return logger.isEnabledFor(level);
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		return logger.isEnabledFor(Level.WARN);
	}

	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}

	/**
	 * 记录日志，callerFqcn为调用者的类名，使日志位置信息指向调用者
	 */
	public void log(Level level, String callerFqcn, Object message, Throwable t) {
		// Unlike the convenience methods, this one does no enabled check of its own and hands the
		// caller-supplied FQCN straight to log4j.
		logger.log(callerFqcn, level, message, t);
	}

	public void trace(Object message) {
		write(Level.TRACE, null, message, null);
	}

	public void trace(String pattern, Object[] params) {
		write(Level.TRACE, pattern, params, null);
	}

	public void debug(Object message) {
		write(Level.DEBUG, null, message, null);
	}

	public void debug(String pattern, Object[] params) {
		write(Level.DEBUG, pattern, params, null);
	}

	public void info(Object message) {
		write(Level.INFO, null, message, null);
	}

	public void info(String pattern, Object[] params) {
		write(Level.INFO, pattern, params, null);
	}

	public void warn(Object message) {
		write(Level.WARN, null, message, null);
	}

	public void warn(String pattern, Object[] params) {
		write(Level.WARN, pattern, params, null);
	}

	public void warn(String pattern, Object[] params, Throwable t) {
		write(Level.WARN, pattern, params, t);
	}

	public void error(Object message) {
		write(Level.ERROR, null, message, null);
	}

	public void error(String message, Throwable t) {
		// The message is never treated as a pattern here, so braces in it are logged exactly as
		// written.
		write(Level.ERROR, null, message, t);
	}

	public void error(String pattern, Object[] params) {
		write(Level.ERROR, pattern, params, null);
	}

	/**
	 * 无pattern时message即为日志内容；Throwable作为消息时同时记录其堆栈
	 */
	private void write(Level level, String pattern, Object message, Throwable t) {
		// This check comes first, so a disabled level costs no MessageFormat work.
		if (!logger.isEnabledFor(level)) {
			return;
		}
		if (pattern != null) {
			// The params array arrives as message. For example, pattern "Copied {0} in {1} ms"
			// with {"a.jar", 12} logs "Copied a.jar in 12 ms"; single quotes in the pattern act as
			// MessageFormat escapes.
			message = MessageFormat.format(pattern, (Object[]) message);
		} else if (t == null && message instanceof Throwable) {
			t = (Throwable) message;
		}
		logger.log(FQCN, level, message, t);
	}
}
