/*
 * Wraps a platform Logger to write single-line records. Each record has a header of time, request
 * id, logger type and operation type, then the message, an optional stack trace and the current
 * user's IP, id and name. Enabling switches the wrapped logger between Level.ALL and Level.OFF,
 * and isEngineEnabled reports whether DEBUG is enabled. Plain messages are written at DEBUG only
 * while enabled; calls with a throwable are written either way.
 */
package com.peldelia.ext.common.logging;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.DatetimeUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.common.logging.impl.LoggerInfoHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;

/**
 * 封装日志记录器，方便S型日志的记录.
 *  
 *
 */
public class EngineLogger {
    private static final String DEFAULT_FQCN = EngineLogger.class.getName();

    private String FQCN = DEFAULT_FQCN;
    
    private Logger eosLogger = null; // EOS内部日志记录器

    private String _type;

    /**
     * 构造缺省的可以记录S型日志的记录器.
     * 
     * @param logger 日志记录器
     * @param loggerType 日志类型
     */
    protected EngineLogger(Logger logger, String loggerType) {
        this.eosLogger = logger;
        this._type = loggerType;
    }

    /**
     * 获取记录器的名称.
     */
    public String getLoggerName() {
    	return this.eosLogger.getName();
    }
    
    /**
     * 设置此日志记录器是否开启日志记录.
     * 
     * @param enabled
     */
    public void setEngineEnabled(boolean enabled) {
    	// Level.ALL enables DEBUG, which is what isEngineEnabled tests; Level.OFF disables it, so
    	// plain messages stop.
    	if(enabled)
    		this.eosLogger.setLevel(Level.ALL);
    	else
    		this.eosLogger.setLevel(Level.OFF);
    }
    
    public boolean isEngineEnabled(){
    	if(this.eosLogger.isLevelEnabled(Level.DEBUG))
    		return true;
    	return false;
    }

    /**
     * 记录指定内容
     * 
     * @param operateType 日志类型
     * @param t 异常栈
     */
    public void log(String operateType, Throwable t) {
        log(operateType, null, t);
    }

    /**
     * 记录指定内容
     * 
     * @param operateType 日志类型
     * @param message 日志内容
     */
    public void log(String operateType, String message) {
        log(operateType, message, null);
    }

    /**
     * 记录指定内容
     * 
     * @param operateType 日志类型
     * @param message 日志内容
     * @param t 异常栈
     */
    public void log(String operateType, String message, Throwable t) {
        // Without a throwable the record goes out at DEBUG. With one, the level passed on is
        // Level.OFF.
        Level level = Level.DEBUG;
        
        if (t != null) {
            level = Level.OFF;
        }
        log(level, operateType, message, t);
    }

    /**
     * 记录指定内容
     * 
     * @param level 日志级别
     * @param operateType 日志类型
     * @param message 日志内容
     * @param t 异常栈
     */
    private void log(Level level, String operateType, String message, Throwable t) {
	// Records with a throwable skip the enabled check. All others are formatted and written only
	// when DEBUG is enabled, so a disabled logger does no formatting work.
	if(t != null || this.isEngineEnabled()){
	        // The throwable argument is null because the stack trace is already part of the
	        // message text.
	        this.eosLogger.log(level, FQCN, getFormatEngineLoggerMessage(_type, operateType, message, t),
	                null);
        }
    }
    
    private static String getFormatEngineLoggerMessage(String type, String operateType, String message, Throwable t) {
        StringBuffer msgBuffer = new StringBuffer();
        msgBuffer.append("[@@]");
        msgBuffer.append("[@time]").append("[").append(DatetimeUtil.getTimeAsString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS")).append("]");
        msgBuffer.append("[@reqID]").append("[").append(LoggerInfoHelper.getLoggerUniqueID()).append("]");
        msgBuffer.append("[@type]").append("[").append(type).append("]");
        msgBuffer.append("[@operType]").append("[").append(operateType).append("]");
        
        // The message follows the operation type directly, with no marker or brackets. For
        // example, type _sql, operation query and message text give
        // ...[@type][_sql][@operType][query]text[@IP]... A null or blank message is left out.
        if (StringUtil.isNotNullAndBlank(message)) {
            msgBuffer.append(message);
        }
        
        if (t != null) {
            msgBuffer.append("[@exception][<StackTrace> {\r\n");
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            msgBuffer.append(sw.toString());
            msgBuffer.append("  } </StackTrace>]");
        }
        
        String[] userInfo = LoggerInfoHelper.getCurrentUserInfo();
        if (userInfo[0] == null) {
            userInfo[0] = "127.0.0.1";
        }
        msgBuffer.append("[@IP]").append("[").append(userInfo[0]).append("]");
        if (userInfo[1] == null) {
            userInfo[1] = "0";
        }
        msgBuffer.append("[@userID]").append("[").append(userInfo[1]).append("]");
        if (userInfo[2] == null) {
            userInfo[2] = ApplicationContext.getInstance().getAppName();
        }
        msgBuffer.append("[@userName]").append("[").append(userInfo[2]).append("]");

        // [@@] and [$$] mark the start and end of each record.
        msgBuffer.append("[$$]");

        return msgBuffer.toString();
    }

}
