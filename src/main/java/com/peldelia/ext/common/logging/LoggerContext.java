package com.peldelia.ext.common.logging;

import com.allavan.data.datacontext.IDataContext;
import com.peldelia.common.logging.impl.LoggerInfoHelper;

/**
 * 日志上下文管理类
 */
public class LoggerContext {
	
	//主要用于输出系统日志上下文
	private static boolean sysLoggerContextOutputFlag = false;
	
	/** 
	 * 设置系统日志上下文输出标识
	 * @param outputFlag 输出标识
	 */
	public static void setSysLoggerContextEnabled(boolean outputFlag){
		// Both output flags are static, shared by every instance and thread, and default to false.
		sysLoggerContextOutputFlag = outputFlag;
	}
	
	/**
	 * 获取系统日志上下文输出标识
	 * @return: outputFlag
	 */
	public static boolean isSysLoggerContextEnabled(){
		return sysLoggerContextOutputFlag;
	}
	
	//用于输出业务日志上下文
	private static boolean engineLoggerContextOutputFlag = false;
	
	/**
	 * Switch read by getEngineLoggerContextString; while it is false, the context is never
	 * serialized.
	 */
	public static void setEngineLoggerContextEnabled(boolean outputFlag){
		engineLoggerContextOutputFlag = outputFlag;
	}
	
	public static boolean isEngineLoggerContextEnabled(){
		return engineLoggerContextOutputFlag;
	}
	
	/**
	 * 上下文的 QName
	 */
	private String _contextQName = null;
	
	/**
	 * 上下文的 Action Name
	 */
	private String contextActionName = null;
	
	/**
	 * 上下文的 Alias Name
	 */
	private String _contextAliasName = null;
	
	/**
	 * 父上下文的 QName
	 */
	private String _contextParentQName = null;

	/**
	 * 父上下文的 Action Name
	 */
	private String contextParentActionName = null;
	
	/**
	 * 得到上下文的Action Name
	 * @return: the contextActionName
	 */
	public String getContextActionName() {
		// The instance fields are plain holders. The setters accept null and do no checks, and
		// nothing links the parent names to the current ones.
		return contextActionName;
	}

	/**
	 * 设置上下文的Action Name
	 * @param contextActionName the contextActionName to set
	 */
	public void setContextActionName(String contextActionName) {
		this.contextActionName = contextActionName;
	}

	/**
	 * 得到父上下文的Action Name
	 * @return: the contextParentActionName
	 */
	public String getContextParentActionName() {
		return contextParentActionName;
	}

	/**
	 * 设置父上下文的Action Name
	 * @param contextParentActionName the contextParentActionName to set
	 */
	public void setContextParentActionName(String contextParentActionName) {
		this.contextParentActionName = contextParentActionName;
	}
	
	/**
	 * 得到上下文的QName
	 * @return: the _contextQName
	 */
	public String getContextQName() {
		return _contextQName;
	}

	/**
	 * 设置上下文的QName
	 * @param contextQName the _contextQName to set
	 */
	public void setContextQName(String contextQName) {
		_contextQName = contextQName;
	}

	/**
	 * 得到上下文的Alias Name
	 * @return: the _contextAliasName
	 */
	public String getContextAliasName() {
		return _contextAliasName;
	}

	/**
	 * 设置上下文的Alias Name
	 * @param _contextAliasName the _contextAliasName to set
	 */
	public void setContextAliasName(String _contextAliasName) {
		this._contextAliasName = _contextAliasName;
	}

	/**
	 * 得到父上下文的QName
	 * @return: the _contextParentQName
	 */
	public String getContextParentQName() {
		return _contextParentQName;
	}

	/**
	 * 设置父上下文的QName
	 * @param _contextParentQName the _contextParentQName to set
	 */
	public void setContextParentQName(String _contextParentQName) {
		this._contextParentQName = _contextParentQName;
	}
	
	/**
	 * 获取当前调用方法的日志上下文
	 * @param context
	 * @return
	 */
	public static String getEngineLoggerContextString(IDataContext context){
		// Returns an empty string, never null, when disabled, so callers can append the result
		// without a check.
		if(isEngineLoggerContextEnabled()){
			return LoggerInfoHelper.getContextXmlString(context);
		} else {
			return "";
		}
	}
	
}
