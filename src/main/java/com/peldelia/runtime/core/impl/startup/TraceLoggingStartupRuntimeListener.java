/*
 * Registers a trace logging configuration when the runtime starts and unregisters it on stop;
 * registration happens only if a regular file with the fixed name exists in the application config
 * directory.
 */
package com.peldelia.runtime.core.impl.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;

import java.io.File;

public class TraceLoggingStartupRuntimeListener implements IRuntimeListener {

	public TraceLoggingStartupRuntimeListener(){}

	public void start(RuntimeEvent event) {
		// 初始化日志文件
		String appConfigPath = event.getApplicationContext().getApplicationConfigPath();
		loadLog(appConfigPath);
	}
 
	private void loadLog(String appConfigPath){
		
		String traceFileName="log4j-trace.xml";
		
		try {
			File file=new File(appConfigPath,traceFileName);
			if(file.exists() && file.isFile()){
				TraceLoggerFactory.register( file.getAbsolutePath() );
			}
		} catch (Exception e) {
			System.out.println("[EOS_MSG]TraceLogger register exception.");
		}
	}

	public void stop(RuntimeEvent event) {
		TraceLoggerFactory.unRegister();
	}
}
