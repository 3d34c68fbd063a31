/*
 * Helpers that reconfigure third-party logging at runtime for log4j 1.x and java.util.logging. For
 * log4j they list candidate configuration URLs, re-run a properties or XML configurator from a
 * given location, and read or set a named logger's level. For java.util.logging,
 * overrideJdk14LogConfig merges the default JDK logging properties with a given file and feeds the
 * merged set back through LogManager.readConfiguration. Around that reset it saves and restores
 * the existing handlers, then swaps root ConsoleHandlers for AppConsoleHandler out and err
 * handlers. The class holds no state of its own; it cannot be instantiated and all members are
 * static.
 */
package com.peldelia.ext.common.logging;

import com.allavan.system.logging.XLevel;
import com.allavan.system.utility.UrlUtil;
import com.peldelia.ext.system.logging.AppConsoleHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 用于提供一些便捷方法，以提高在eos分布式中，提高一些集成的第三方Jar包的日志效果功能
 */
public final class Jar3rdLoggerControl{
	
	private Jar3rdLoggerControl(){
		
	}
	
	/**
	 * 为log4j-1.X获取URL文件集合
	 * @return
	 */
	public static URL[] getLog4jDefaultConfigFileURL(){
		// The search runs only when log4j.defaultInitOverride is unset or "false" (any case); any
		// other value, for example "true", returns an empty array.
		String override = OptionConverter.getSystemProperty("log4j.defaultInitOverride", null);
		//需要去掉重复的
		Set<URL> log4jConfigSet = new LinkedHashSet<URL>();
		
		if (override == null || "false".equalsIgnoreCase(override)) {
		
			// Candidates are added in this order: the log4j.configuration property, then every
			// log4j.xml, then every log4j.properties on the class path.
			String configurationOptionStr = OptionConverter.getSystemProperty("log4j.configuration", null);
			//1.log4j.configuration
			if(configurationOptionStr!=null){
			    try {
			        // Only a string with a known protocol, such as "file:/conf/app-log4j.xml",
			        // parses here; a bare name like "app-log4j.xml" throws and is searched as a
			        // class path resource instead.
			        log4jConfigSet.add(new URL(configurationOptionStr));
	                } catch (MalformedURLException ex) {
	                    //不是URL时按类路径资源查找
	                    log4jConfigSet.addAll(getResources(configurationOptionStr));
	                }
			}

			//2.log4j.xml
			log4jConfigSet.addAll(getResources("log4j.xml"));
			//3.log4j.properties
			log4jConfigSet.addAll(getResources("log4j.properties"));
			
			
		}
		// The LinkedHashSet keeps first-found order and drops repeats, so a URL found both through
		// the property and through the log4j.xml search appears once.
		return log4jConfigSet.toArray(new URL[0]);
		
	}
	
	/**
	 * 获取指定名称的资源
	 * @param resourceName
	 * @return
	 */
	private static Set<URL> getResources(String resourceName){
	    Set<URL> resourceSet = new LinkedHashSet<URL>();
	    try {
                // Collects every match visible to this class's loader, not just the first one.
                Enumeration<URL> urls = Jar3rdLoggerControl.class.getClassLoader().getResources(resourceName);
                while(urls.hasMoreElements()){
                    resourceSet.add(urls.nextElement());
                }
            } catch (Exception ignore) {
                //ignore 
            }
	    // If the lookup fails, whatever was gathered so far is returned, possibly an empty set,
	    // and never null.
	    return resourceSet;
	}
	
	/**
	 * 用于重载jdk14日志配置信息
	 * @param logConfigFileLoaction
	 */
	public static void overrideJdk14LogConfig(String logConfigFileLoaction){
		
		//1.首先加载当前默认配置，再用指定的配置覆盖已经存在的项
		InputStream ins = null;
		Properties logProp = null;
		try {
			// The JDK defaults must be loaded before the given file, so its entries overwrite keys
			// with the same name while keys it lacks keep their default values.
			ins =  UrlUtil.getURL(logConfigFileLoaction).openStream();
			logProp = getSystemJdkLogProperties();
			logProp.load(ins);
		} catch (Exception ignore) {
			//Config exception
		}finally{
			try {
				ins.close();
			} catch (Exception ignore) {
				//ignore
			}
		}
		InputStream insLog = null;
		try {
			// The merged properties replace the whole LogManager configuration, not only the keys
			// taken from the given file.
			insLog = toInputStream(logProp);
			LogManager logManager = LogManager.getLogManager();
			// readConfiguration resets the LogManager, which closes and removes the handlers of
			// every logger. Handlers are saved by logger name and taken off before the reset, so it
			// does not close them, and re-added after it to each logger that the configuration
			// gave no handlers of its own; the others are closed.
			Map<String, Handler[]> logInfoBakMap = new HashMap<String, Handler[]>();
			
			Enumeration<String> loggerNames = logManager.getLoggerNames();
			while(loggerNames.hasMoreElements()){
				Logger log = logManager.getLogger(loggerNames.nextElement());
				if(log != null && log.getHandlers().length>0){
					logInfoBakMap.put(log.getName(), log.getHandlers());
					for (Handler handler : log.getHandlers()) {
						log.removeHandler(handler);
					}
				}
			}
			logManager.readConfiguration(insLog);
			//还原日志环境
			for (Map.Entry<String, Handler[]> entry : logInfoBakMap.entrySet()) {
				Logger log = Logger.getLogger(entry.getKey());
				boolean configured = log.getHandlers().length > 0;
				for (Handler handler : entry.getValue()) {
					if (configured) {
						handler.close();
					} else {
						log.addHandler(handler);
					}
				}
			}
			//沿父链找到最顶层日志器,途中移除各级日志器上的处理器
			Logger rootLog = Logger.getLogger("");
			while (rootLog.getParent()!=null) {
				Handler[] handlers = rootLog.getHandlers();
				for (Handler handler : handlers) {
					rootLog.removeHandler(handler);
				}
				rootLog = rootLog.getParent();
			}
			//由于AppConsoleHandler中设置了响应不要进行替换
			
			boolean isChangedConsoleHandler = false;
			// An exact class-name match marks a root that already carries the replacement pair, so
			// a second call does not add a second pair.
			Handler[] handlers = rootLog.getHandlers();
			for (Handler handler : handlers) {
				if(handler.getClass().getName().equals(AppConsoleHandler.SystemOutConsole.class.getName())){
					isChangedConsoleHandler = true;
					break;
				}
			}
				
			for (Handler handler : handlers) {
				//将ConsoleHandler替换为标准输出和错误输出两个处理器
				if(handler instanceof ConsoleHandler){
					rootLog.removeHandler(handler);
					if(!isChangedConsoleHandler){
						Handler outHandler = new AppConsoleHandler.SystemOutConsole();
						// setEncoding can throw for an unsupported encoding; the failure is only
						// printed, and the handler is still added with whatever was copied before
						// it.
						try {
							outHandler.setErrorManager(handler.getErrorManager());
							outHandler.setFormatter(handler.getFormatter());
							outHandler.setLevel(handler.getLevel());
							outHandler.setEncoding(handler.getEncoding());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						Handler errorHandler = new AppConsoleHandler.SystemErrConsole();
						try {
							errorHandler.setErrorManager(handler.getErrorManager());
							errorHandler.setFormatter(handler.getFormatter());
							errorHandler.setFilter(handler.getFilter());
							errorHandler.setEncoding(handler.getEncoding());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						rootLog.addHandler(outHandler);
						rootLog.addHandler(errorHandler);
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, including one inside readConfiguration, is printed and not rethrown, so
			// callers never see an exception from this method.
			e.printStackTrace();
		}
		finally{
			try {
				insLog.close();
			} catch (Exception ignore) {
				//ignore
			}
		}
	}
	
	/**
	 * 读取jdk默认配置文件信息
	 * @return
	 */
	private static Properties getSystemJdkLogProperties() {
		Properties logProp = new Properties();
		 
        try{
            
            // An explicit java.util.logging.config.file wins; otherwise the path becomes the
            // java.home directory plus lib/logging.properties.
            String fname = System.getProperty("java.util.logging.config.file");
            if (fname == null) {
                fname = System.getProperty("java.home");
                if (fname != null) {
                    File f = new File(fname, "lib");
                    f = new File(f, "logging.properties");
                    fname = f.getCanonicalPath();
                }
            }
            if (fname != null) {
                InputStream  in = new FileInputStream(fname); 
                BufferedInputStream bin = new BufferedInputStream(in);
                 
                try{ 
                	logProp.load(bin);
                } finally { 
                    if(in != null) in.close(); 
                }
            }
        } catch (Throwable ignore){
            // 设置日志配置异常
            //continue...
        }
        // On any read failure the returned properties are empty or partly loaded, never null.
        return logProp;
    }
	
	/**
	 * 属性写为输入流
	 * @param src
	 * @return
	 */
	private static InputStream toInputStream(Properties src) throws IOException {
		// Written in the properties file format, escapes included, which readConfiguration reads
		// back unchanged.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		src.store(out, null);
		return new ByteArrayInputStream(out.toByteArray());
	}
	
	
	/**
	 * 重设log4j日志配置信息
	 * @param logConfigFileLoaction
	 */
	public static void overrideLog4jConfig(String logConfigFileLoaction){
		// Quiet mode, which silences log4j's internal messages, is set before the null check, so
		// it takes effect even when no location is given.
		LogLog.setQuietMode(true);
		if(logConfigFileLoaction==null) return ;
		// The suffix test ignores case, so "LOG4J.XML" goes to DOMConfigurator; a location ending
		// in neither suffix configures nothing.
		if(logConfigFileLoaction.toLowerCase().endsWith(".properties")){
			PropertyConfigurator.configure(UrlUtil.getURL(logConfigFileLoaction));
		}else if(logConfigFileLoaction.toLowerCase().endsWith(".xml")){
			DOMConfigurator.configure(UrlUtil.getURL(logConfigFileLoaction));
		}
	}
	
	
	/**
	 * 设置相应日志的的日志器级别
	 * @param loggerName
	 * @param level
	 */
	public static void setLevel(String loggerName,String level){
		org.apache.log4j.LogManager.getLogger(loggerName).setLevel(XLevel.toLevel(level));
	}
	
	/**
	 * 获取指定类型的日志的本身设置的级别
	 * @param loggerName
	 * @return
	 */
	public static String getLevel(String loggerName){
		// A logger with no level of its own returns null, which String.valueOf turns into the text
		// "null".
		return String.valueOf(org.apache.log4j.LogManager.getLogger(loggerName).getLevel());
	}
	
	/**
	 * 获取指定日志类型 实际生效的日志级别
	 * @param loggerName
	 * @return
	 */
	public static String getEffectiveLevel(String loggerName){
		// Unlike getLevel, this uses the level inherited from the nearest ancestor that has one
		// when the logger sets none itself.
		return String.valueOf(org.apache.log4j.LogManager.getLogger(loggerName).getEffectiveLevel());
	}

}
