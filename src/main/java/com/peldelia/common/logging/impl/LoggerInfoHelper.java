/*
 * Helpers for log output: level comparison, a per-request identifier, user info slots and an
 * escaped XML rendering of a data context.
 */
package com.peldelia.common.logging.impl;

import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IDataContext;

import org.apache.log4j.Level;

/**
 * 日志信息辅助类
 */
public class LoggerInfoHelper {

	/**
	 * 事件级别是否小于等于最高级别
	 * @param maxLevel 最高级别，为null时不限制
	 * @param eventLevel 事件级别
	 * @return eventLevel小于等于maxLevel时返回true
	 */
	public static boolean isLessOrEqual(Level maxLevel, Level eventLevel) {
		// Compares log4j's numeric levels, so with maxLevel WARN an INFO event passes and an ERROR
		// event does not.
		return maxLevel == null || eventLevel.toInt() <= maxLevel.toInt();
	}

	/**
	 * 取当前请求的唯一标识：当前线程数据上下文栈栈底上下文的标识，栈为空时为当前线程的标识
	 */
	public static String getLoggerUniqueID() {
		ContextStack stack = DataContextManager.current().getContextStack();
		Object owner = stack.size() > 0 ? stack.get(0) : Thread.currentThread();
		// The hex identity hash of the bottom context or of the thread; identity hashes are not
		// guaranteed unique, so two requests can share an ID.
		return Integer.toHexString(System.identityHashCode(owner));
	}

	/**
	 * 取当前用户信息
	 * @return 新数组{IP, userID, userName}，未知的项为null
	 */
	public static String[] getCurrentUserInfo() {
		return new String[3];
	}

	/**
	 * 将数据上下文输出为XML字符串
	 */
	public static String getContextXmlString(IDataContext context) {
		if (context == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder("<dataContext name=\"");
		sb.append(escape(context.getName())).append("\" type=\"").append(escape(context.getType())).append("\">");
		sb.append(escape(context.getRootObject())).append("</dataContext>");
		return sb.toString();
	}

	private static String escape(Object value) {
		// "&" is replaced first so the entities added after it are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;"; a null value prints as "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
