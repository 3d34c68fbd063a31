/*
 * Runs one scan of the system and user directories and hands every change it finds to
 * ResourceNotify in a single call. The changes are added and removed contributions, plus added,
 * updated and removed resources.
 */
package com.peldelia.runtime.resource.impl;

import com.peldelia.runtime.resource.impl.monitor.ApplicationDirScanImpl;
import com.peldelia.runtime.resource.impl.monitor.IApplicationDirScan;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 处理应用的资源管理类
 */
public class ApplicationResourceLoaderManager {

	
	/**
	 * 装载资源
	 * @param sysDir 系统目录
	 * @param userDir 用户目录
	 * @param isFirst 是否第一次装载资源
	 */
	public static  void loadApplicationResource( File sysDir, File userDir, boolean isFirst  ){
		
		// A new scanner is made for each call, with isFirst passed through unchanged; its getters
		// below are read only after scan has run.
		IApplicationDirScan dirScan = new ApplicationDirScanImpl( sysDir, userDir, isFirst );
		dirScan.scan();
		
		Map<String,List<String>> addedResource = dirScan.getAddedResource();
		Map<String,List<String>> updatedResource = dirScan.getUpdatedResource();
		Map<String,List<String>> removedResource = dirScan.getRemovedResource();
		
		List<String> addedContribution = dirScan.getAddedContribution();
		List<String> removedContribution = dirScan.getRemovedContribution();
		/**
		 * 注册到缓存、通知监听器
		 */
		ResourceNotify.notifyResource(addedContribution, removedContribution, addedResource, updatedResource, removedResource );

	}
	
}
