/*
 * Works out the deployed application's name, the real path of its web module and the path of the
 * directory that holds it. It does this once, in the constructor, from the servlet context and the
 * current server type. Each server type reads these paths its own way, as the branches below show,
 * and the getters only return what was stored. A Throwable at any step is printed and leaves the
 * fields set so far, with the rest left null.
 */
package com.peldelia.runtime.core.impl;

import com.allavan.internal.system.IServerTypeAware;
import com.allavan.internal.system.ServerTypeAwareManager;
import com.allavan.system.utility.StringUtil;

import java.io.File;
import java.net.MalformedURLException;

import javax.servlet.ServletContext;

import org.apache.commons.io.FilenameUtils;

public class PathUtil {

	private String earRealPath = null;

	private String appName = null;

	private String warRealPath = null;

	private String webContextPath = null;

	public PathUtil(ServletContext context) {
		try {
			IServerTypeAware serverTypeAware = ServerTypeAwareManager.getCurrentServerTypeAware();
			String serverType = serverTypeAware.getServerType();
			webContextPath =context.getServletContextName();
		
			warRealPath =context.getRealPath("/");
			
			// Only this server type gets a fallback when getRealPath yields null or blank: the
			// path is taken from the root resource URL instead.
			if( StringUtil.isNullOrBlank( warRealPath ) && serverType.equalsIgnoreCase("weblogic") ) {

				try {
					warRealPath = context.getResource("/").getPath();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				if(warRealPath != null){
					File file =new File(warRealPath);
					if(file.exists()){
						// appName is the name of the directory two levels up, and earRealPath
						// becomes the first entry there, in listFiles order, that is not the
						// module's parent directory.
						appName =file.getParentFile().getParentFile().getName();
						String warParentDirName = file.getParentFile().getName();
						File[] appNameDirChilds = file.getParentFile().getParentFile().listFiles();
						for(File appdir : appNameDirChilds){
							if( appdir.getName().equals(warParentDirName) ){
								continue;
							}
							earRealPath =appdir.getAbsolutePath();
							break;
						}
					}
				}
				
				
			} else if( "pas".equals(serverType)) {
				// With no real path, the module root is taken two levels above the class loader
				// root resource, e.g. .../app/WEB-INF/classes/ gives .../app.
				if(warRealPath ==null){
					String path = this.getClass().getClassLoader().getResource("/").getPath();
					warRealPath = new File(path).getParentFile().getParentFile().getAbsolutePath();
				}
				File warFile = new File(warRealPath);
				earRealPath =warFile.getParent();
				String warName =warFile.getName();
				if(warName.endsWith(".war")){
					appName =warName.substring(0,warName.lastIndexOf(".war"));
				}else{
					appName = warName;
				}
				
				//去掉应用名末尾"-"之后的版本后缀（含"."或为纯数字）
				int index=appName.lastIndexOf("-");
				// For example, app-1.0 becomes app and app-12 becomes app, while app-beta keeps
				// its name because parseInt throws and the exception is ignored.
				if(index != -1){
					String lastSplitStr = appName.substring(index + 1);
					  if(lastSplitStr.indexOf(".")!=-1){
						  appName =appName.substring(0, index);
					  }else{
						  try{
							  Integer.parseInt(lastSplitStr);
							  appName =appName.substring(0, appName.lastIndexOf("-"));
						  }catch(Exception e){
							  
						  }
					  }
				}
				
			}else if( "Apusic".equals(serverType)) {
				File file =new File(warRealPath);
				// Here appName comes from two levels up and loses the text after its last dot only
				// when it ends with .war, e.g. demo.war gives demo; earRealPath stays null.
				appName =file.getParentFile().getParentFile().getName();
				if(appName.endsWith(".war")){
					int pos=appName.lastIndexOf(".");
					if(pos!=-1){
						appName =appName.substring(0,pos);
					}
				}
			} else {
				File warFile = new File(warRealPath);
				earRealPath =warFile.getParent();
				String warName =warFile.getName();
				if(warName.endsWith(".war")){
					appName =warName.substring(0,warName.lastIndexOf(".war"));
				}else{
					appName = warName;
				}
				
				// For this server type only, earRealPath is cleared, so callers get a null
				// enclosing directory.
				if( serverType.equalsIgnoreCase("tomcat")){
					earRealPath = null;
				}
				
			}
			
			// Normalizing after the branches folds . and .. segments and separators;
			// FilenameUtils.normalize returns null if .. climbs above the root.
			warRealPath = FilenameUtils.normalize(warRealPath);
		} catch (Throwable t) {
			t.printStackTrace();
		}		
	}
	
	public String getEarRealPath() {
		return earRealPath;
	}

	public String getWarRealPath() {
		return warRealPath;
	}

	public String getWebContextPath() {
		return webContextPath;
	}

	public String getAppName() {
		return appName;
	}
}
