/*
 * Registers every file found under the application configuration directory's exception and i18n
 * resource folders with ResourceRegister when the runtime starts, and unregisters the same files
 * when it stops. Both start and stop read the config path from the event's application context and
 * pass it, with a boolean direction flag, to two helpers. Each helper collects the folder's files
 * and calls register or unregister per file under its own category key.
 */
package com.peldelia.ext.common.international.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.FilenameUtil;
import com.peldelia.ext.system.utility.international.ResourceRegister;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Exception/i18n 资源配置加载监听器
 */
public class AppResourceStartupRuntimeListener implements IRuntimeListener {
	private static Logger log = TraceLoggerFactory.getLogger(AppResourceStartupRuntimeListener.class);
	
	//目录：相对应用配置目录的 resources/exception/...
	private String excepResourceDir = "resources/exception";
	//目录：相对应用配置目录的 resources/i18n/...
	private String i18nResourceDir = "resources/i18n";

	/*
	 * 启动
	 */
	public void start(RuntimeEvent envent) {
		long begin = System.currentTimeMillis();
		log.trace("AppResourceStartupRuntimeListener start begin.");
		String appConfigPath = envent.getApplicationContext().getApplicationConfigPath();
		
		//注册异常及国际化资源
		loadExceptionResource(appConfigPath, excepResourceDir, true);
		loadI18nResource(appConfigPath, i18nResourceDir, true);
		
		log.trace("AppResourceStartupRuntimeListener start end.({0})",
				new Object[] { Long.valueOf(System.currentTimeMillis() - begin) });
	}
	
	/*
	 * 加载异常资源各配置文件
	 * configPath = 应用配置目录
	 * excepResourceDir = 相对configPath的异常资源目录
	 */
	private static void loadExceptionResource(String configPath, String excepResourceDir, boolean isStarted) {
		// The folder is resolved relative to the config path; when it is absent or is a plain
		// file, the method returns without registering anything and without raising an error.
		File file = new File(configPath, excepResourceDir);

		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		List<String> fileList = new ArrayList<String>();
		FilenameUtil.getAllFileNames(file, fileList);
		
		for (String filePath : fileList) {
			// The flag chooses direction: start passes true and stop passes false, so the same
			// file list is registered and later unregistered under "EXCEPTION".
			if (isStarted) {
				ResourceRegister.registerResource("EXCEPTION", filePath);
			}
			else {
				ResourceRegister.unRegisterResource("EXCEPTION", filePath);
			}
		}
	}
	
	/**
	 * Works like loadExceptionResource, but on the i18n folder and under the "I18N" category key.
	 */
	private static void loadI18nResource(String configPath, String i18nResourceDir, boolean isStarted) {
		File file = new File(configPath, i18nResourceDir);

		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		List<String> fileList = new ArrayList<String>();
		FilenameUtil.getAllFileNames(file, fileList);
		
		for (String filePath : fileList) {
			if (isStarted) {//注册资源
				ResourceRegister.registerResource("I18N", filePath);
			}
			else {//取消注册
				ResourceRegister.unRegisterResource("I18N", filePath);
			}
		}
	}

	/*
	 * 停止
	 */
	public void stop(RuntimeEvent envent) {
		long begin = System.currentTimeMillis();
		log.trace("AppResourceStartupRuntimeListener stop begin.");
		// The path is read again from the stop event, so the files unregistered are those present
		// in the folder at stop time.
		String appConfigPath = envent.getApplicationContext().getApplicationConfigPath();
		
		//取消注册异常及国际化资源
		loadExceptionResource(appConfigPath, excepResourceDir, false);
		loadI18nResource(appConfigPath, i18nResourceDir, false);
		
		log.trace("AppResourceStartupRuntimeListener stop end.({0})",
				new Object[] { Long.valueOf(System.currentTimeMillis() - begin) });
	}

}
