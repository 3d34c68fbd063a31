/*
 * Hands out the EngineLogger for each engine area: page flow, business logic, service, web
 * service, SQL, handler and upload. Each getter gets the holder for the top of the current context
 * stack. On first use it asks LoggerFactory for a logger by a fixed suffix and stores it in that
 * holder, so later calls in the same context reuse it. With no stack or an empty one, a fresh
 * holder is used and dropped, so LoggerFactory is asked again on every call.
 */
package com.peldelia.ext.common.logging;

import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;

public class EngineLoggerHolders {
	/**
	 * The holder is attached to the context at the top of the stack from
	 * DataContextManager.current(). Later calls find it again while that context is on top.
	 */
	private static EngineLoggerHolder getCurrentEngineLoggerHolder() {
		EngineLoggerHolder engineLoggerHolder = null;
		ContextStack contextStack = DataContextManager.current().getContextStack();

		// For a null or empty stack, the new holder is not stored anywhere.
		if ((contextStack == null) || (contextStack.size() == 0)) {
			engineLoggerHolder = new EngineLoggerHolder();
		} else {
			engineLoggerHolder = (EngineLoggerHolder) contextStack.peek().getEngineLoggerHolder();
			if (engineLoggerHolder == null) {
				engineLoggerHolder = new EngineLoggerHolder();
				contextStack.peek().setEngineLoggerHolder(engineLoggerHolder);
			}
		}

		return engineLoggerHolder;
	}

	/**
	 * 获取在页面流操作时使用的EngineLogger.
	 * 
	 * @return EngineLogger
	 */
	public static EngineLogger getPageflowCurrentEngineLogger() {
		EngineLoggerHolder engineLoggerHolder = getCurrentEngineLoggerHolder();
		EngineLogger engineLogger = engineLoggerHolder.getPageflowEngineLogger();
		if (engineLogger == null) {
			// Uses suffix _pageflow. The other getters follow the same lazy pattern with
			// _bizlogic, _service, _webservice, _sql, _handler and _uploadFile.
			engineLogger = LoggerFactory.getCurrentEngineLogger("_pageflow");
			engineLoggerHolder.setPageflowEngineLogger(engineLogger);
		}

		return engineLogger;
	}

	/**
	 * 获取在业务逻辑操作时使用的EngineLogger.
	 * 
	 * @return EngineLogger
	 */
	public static EngineLogger getBizlogicCurrentEngineLogger() {
		EngineLoggerHolder engineLoggerHolder = getCurrentEngineLoggerHolder();
		EngineLogger engineLogger = engineLoggerHolder.getBizlogicEngineLogger();
		if (engineLogger == null) {
			engineLogger = LoggerFactory.getCurrentEngineLogger("_bizlogic");
			engineLoggerHolder.setBizlogicEngineLogger(engineLogger);
		}

		return engineLogger;
	}

	/**
	 * 获取在服务操作时使用的EngineLogger.
	 * 
	 * @return EngineLogger
	 */
	public static EngineLogger getServiceCurrentEngineLogger() {
		EngineLoggerHolder engineLoggerHolder = getCurrentEngineLoggerHolder();
		EngineLogger engineLogger = engineLoggerHolder.getServiceEngineLogger();
		if (engineLogger == null) {
			engineLogger = LoggerFactory.getCurrentEngineLogger("_service");
			engineLoggerHolder.setServiceEngineLogger(engineLogger);
		}

		return engineLogger;
	}

	/**
	 * 获取在请求WebService服务操作时使用的EngineLogger.
	 * 
	 * @return EngineLogger
	 */
	public static EngineLogger getWebServiceCurrentEngineLogger() {
		EngineLoggerHolder engineLoggerHolder = getCurrentEngineLoggerHolder();
		EngineLogger engineLogger = engineLoggerHolder.getWebServiceEngineLogger();
		if (engineLogger == null) {
			engineLogger = LoggerFactory.getCurrentEngineLogger("_webservice");
			engineLoggerHolder.setWebServiceEngineLogger(engineLogger);
		}

		return engineLogger;
	}

	/**
	 * 获取在执行SQL操作时使用的EngineLogger.
	 * 
	 * @return EngineLogger
	 */
	public static EngineLogger getSqlCurrentEngineLogger() {
		EngineLoggerHolder engineLoggerHolder = getCurrentEngineLoggerHolder();
		EngineLogger engineLogger = engineLoggerHolder.getSqlEngineLogger();
		if (engineLogger == null) {
			engineLogger = LoggerFactory.getCurrentEngineLogger("_sql");
			engineLoggerHolder.setSqlEngineLogger(engineLogger);
		}

		return engineLogger;
	}

	/**
	 * 获取在执行Engine处理时使用的EngineLogger.比如包括验证、bind、unbind等.
	 * 
	 * @return EngineLogger
	 */
	public static EngineLogger getEngineHandlerCurrentEngineLogger() {
		EngineLoggerHolder engineLoggerHolder = getCurrentEngineLoggerHolder();
		EngineLogger engineLogger = engineLoggerHolder.getEngineHandlerEngineLogger();
		if (engineLogger == null) {
			engineLogger = LoggerFactory.getCurrentEngineLogger("_handler");
			engineLoggerHolder.setEngineHandlerEngineLogger(engineLogger);
		}

		return engineLogger;
	}

	/**
	 * 获取上传文件时使用的EngineLogger.
	 * 
	 * @return EngineLogger
	 */
	public static EngineLogger getUploadFileCurrentEngineLogger() {
		EngineLoggerHolder engineLoggerHolder = getCurrentEngineLoggerHolder();
		EngineLogger engineLogger = engineLoggerHolder.getUploadFileEngineLogger();
		if (engineLogger == null) {
			engineLogger = LoggerFactory.getCurrentEngineLogger("_uploadFile");
			// Only an empty slot triggers a lookup; once stored, a logger is returned for every
			// later call on the same holder.
			engineLoggerHolder.setUploadFileEngineLogger(engineLogger);
		}

		return engineLogger;
	}

}
