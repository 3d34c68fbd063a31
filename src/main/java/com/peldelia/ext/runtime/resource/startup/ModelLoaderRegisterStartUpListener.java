/*
 * Finds META-INF/modelloader.conf files and registers each entry in ModelLoaderRegistry by
 * extension, class name and priority. start reads every copy on the class path, then the copy in
 * each direct subfolder of the system working path, then of the user working path; both doLoad
 * overloads end in the URL parser. stop clears the registry.
 */
package com.peldelia.ext.runtime.resource.startup;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.runtime.resource.impl.registry.ModelLoaderRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

public class ModelLoaderRegisterStartUpListener implements IRuntimeListener {

	private static Logger logger = TraceLoggerFactory.getLogger(ModelLoaderRegisterStartUpListener.class);
	
	private String loaderConfigFile = "META-INF/modelloader.conf";

	public ModelLoaderRegisterStartUpListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		Enumeration<URL> enm = null;
		try {
			enm = this.getClass().getClassLoader().getResources(loaderConfigFile);
		} catch (IOException e) {
			if (logger.isErrorEnabled()){
				logger.error("Load file " + loaderConfigFile + " error.", e);
			}
			// Returning here also skips both working path directories, so a failed class path
			// lookup means nothing is registered.
			return;
		}
		if (enm != null){
			while(enm.hasMoreElements()){
				URL url = enm.nextElement();
				doLoad(url);
			}
		}
		doLoad(new File(ApplicationContext.getInstance().getApplicationSystemWorkingPath()));
		doLoad(new File(ApplicationContext.getInstance().getApplicationUserWorkingPath()));
	}
	private void doLoad(File contributionParentDir){
		if (contributionParentDir == null || !contributionParentDir.exists()){
			return;
		}
		File modelLoaderFile = null;
		// Each direct child is treated as a contribution folder; only children holding
		// META-INF/modelloader.conf are read.
		for(File contributionDir : contributionParentDir.listFiles()){
			modelLoaderFile = new File(contributionDir,loaderConfigFile);
			if (modelLoaderFile.exists()){
				try {
					doLoad(modelLoaderFile.toURL());
				} catch (MalformedURLException e) {
					// Ignore.
				}
			}
		}
	}
	private void doLoad(URL url) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
			String line = null;
			while((line = reader.readLine()) != null){
				if (line.trim().length() == 0){
					continue;
				}
				// Only lines whose first untrimmed character is '#' are skipped as comments; a '#'
				// after leading blanks is parsed as an entry.
				if (line.charAt(0) != '#'){
					line = line.trim();
					// Traced: "xml:loader=a.B,priority=5" gives ext "xml", class "a.B", priority
					// 5, while "xml:loader=a.B" keeps priority 100. Text before each '=' is
					// dropped without being checked.
					int idx = line.indexOf(':');
					String extName = line.substring(0, idx);
					String loaderClassName = line.substring(idx +1);
					idx = loaderClassName.indexOf(',');
					int priority = 100;
					String loaderClass = null;
					if (idx > -1){
						String priorityString = loaderClassName.substring(idx + 1);
						int priorityIndex = priorityString.indexOf('=');
						priority = Integer.parseInt(priorityString.substring(priorityIndex+1));
						
						loaderClassName = loaderClassName.substring(0, idx);
					}
					int loaderIndex = loaderClassName.indexOf('=');
					loaderClass = loaderClassName.substring(loaderIndex + 1);
					
					ModelLoaderRegistry.getInstance().registerModelLoader(extName, priority,loaderClass);
					
					if (logger.isTraceEnabled()){
						logger.trace("Register model loader class = " + loaderClass + ",ext = " + extName + ",priority = " + priority + ".");
					}
				}
			}
		} catch(Exception e) {
			// Any failure, such as a line without ':' making substring throw or a non-numeric
			// priority, ends reading of this file, though entries before it stay registered.
			logger.error("Parse the loader URL " + url + " error", e);
		} finally{
			if (null != reader) {
				try{
					reader.close();
				}catch(IOException e){}				
			}
		}		
	}

	/* (non-Javadoc)
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		ModelLoaderRegistry.getInstance().clear();
	}

}
