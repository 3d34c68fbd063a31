/*
 * Splits console logging by level between two StreamHandler subclasses that share one private
 * base. Each subclass accepts only the records on its side of WARNING, flushes after every record,
 * and on close flushes without closing its System stream.
 */
package com.peldelia.ext.system.logging;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * 替代java.util.logging.ConsoleHandler的控制台处理器：WARNING以下的记录写到标准输出，
 * WARNING及以上写到标准错误。close只刷新，不关闭System.out与System.err。
 */
public class AppConsoleHandler {

	/**
	 * 写到标准输出，只处理WARNING以下的记录
	 */
	public static class SystemOutConsole extends Console {

		public SystemOutConsole() {
			super(System.out, false);
		}
	}

	/**
	 * 写到标准错误，只处理WARNING及以上的记录
	 */
	public static class SystemErrConsole extends Console {

		public SystemErrConsole() {
			super(System.err, true);
		}
	}

	private static class Console extends StreamHandler {

		private final boolean warning;

		/**
		 * @param warning 为true时只处理WARNING及以上的记录，否则只处理WARNING以下的记录
		 */
		Console(PrintStream out, boolean warning) {
			super(out, new SimpleFormatter());
			this.warning = warning;
		}

		public boolean isLoggable(LogRecord record) {
			// The level test must equal the flag, so INFO goes only to the out handler and WARNING
			// or SEVERE only to the err handler; a null record is refused.
			return record != null && (record.getLevel().intValue() >= Level.WARNING.intValue()) == warning
					&& super.isLoggable(record);
		}

		public synchronized void publish(LogRecord record) {
			super.publish(record);
			flush();
		}

		public synchronized void close() {
			// StreamHandler.close would close System.out or System.err, so the stream is only
			// flushed.
			flush();
		}
	}
}
