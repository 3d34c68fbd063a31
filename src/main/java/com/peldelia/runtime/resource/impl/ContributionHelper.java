/*
 * Static helpers for contributions. They build registry keys from paths, tell new resources and
 * contributions from known ones by looking them up in the resource cache and metadata registry,
 * and order contribution paths so that each comes after the ones it requires. The ordering uses a
 * depth-first walk that records visited entries in the static list sortedContributionContexts,
 * which the public sortContributions resets first.
 */
package com.peldelia.runtime.resource.impl;

import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.runtime.resource.impl.monitor.IResourceCache;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 用来处理Contribution元数据相关功能的工具类
 */
public class ContributionHelper {

	/**
	 * 得到Contribution的key
	 * @param fileDir Contribution所在目录的路径
	 * @return Contribution在注册表中的key，即规范化后的路径
	 */
	public static String getContributionKey(String fileDir) {
		
		// File.getPath drops duplicate and trailing separators but does not resolve . or ..
		// segments.
		return new File(fileDir).getPath();
	}

	/**
	 * 判断Resource是否是新增的，如果资源缓存中不存在该路径，则认为是新增的
	 * @param path Resource所在的路径
	 * @return true：如果是新增的，false：<b>不是</b>新增的
	 */
	public static boolean isNewResource(String path) {

		File resourceFile = new File(path);
		String contributionPath = ResourceHelper.getContributionDirPath(resourceFile);
		
		Map<String, Long> resources = IResourceCache.INSTANCE.getContributionResources(contributionPath);
		
		if( resources.containsKey( resourceFile.getPath() ) ) {
			return false;
		}
		
		return true;
	}

	/**
	 * 判断Contribution是否是新增的
	 * @param contributionDir Contribution所在的目录路径
	 * @return true：Contribution是全新的，false：不是新的
	 */
	public static boolean isNewContribution(String contributionDir) {

		Map<String,ContributionMetaData> metaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();
		if( !metaDatas.containsKey( contributionDir ) ) {
			return true;
		}
		
		return false;
	}

	
	/**
	 * 按依赖顺序对给定的Contribution路径排序
	 */
	public static List<String> sortContributions(List<String> contributions, List<ContributionMetaData> metaDatas) {
		// Reset before the walk, since sort uses this list as its visited set.
		sortedContributionContexts = new ArrayList<ContributionMetaData>();
		List<String> result = new ArrayList<String>();
		List<String> sortedContributions = ContributionHelper.sortContributions( metaDatas );
		
		// Each requested path is paired with its position in the dependency order, and paths not
		// found there are dropped. E.g. a sorted order [B, A] and contributions [A, B] give the
		// pairs (A,1) and (B,0), so the result is [B, A].
		List<IndexBean> sortedIndexs = new ArrayList<IndexBean>();
		for(String name : contributions) {
			for(int i = 0; i < sortedContributions.size(); i ++) {
				if(sortedContributions.get(i).equals(name)) {
					sortedIndexs.add(new IndexBean(name,i));
				}
			}
		}
		
		Collections.sort(sortedIndexs, new IndexBeanCompare());
		for( IndexBean indexBean : sortedIndexs) {
			result.add(indexBean.getPath());
		}
		
		return result;
	}
	
	
	public static int[] sortInt(int[] data) {

		int []result = new int[data.length];
		
		return result;
	}
	
	private static List<String> sortContributions(List<ContributionMetaData> metaDatas){
		// Metadata are keyed by name, so a later entry with the same name replaces an earlier one,
		// and HashMap key order decides the order of unrelated contributions.
		Map<String,ContributionMetaData> registry = new HashMap<String,ContributionMetaData>();
		for( ContributionMetaData  metaData : metaDatas ) {
			registry.put( metaData.getName() , metaData);
		}
		LinkedList<String> sortedLocations = new LinkedList<String>();
		Iterator<String> itKey = registry.keySet().iterator();
		while(itKey.hasNext()){
			sort( sortedLocations, registry, registry.get( itKey.next() ));
		}
		
		return sortedLocations;
	}
	

	public static List<ContributionMetaData> sortedContributionContexts = new ArrayList<ContributionMetaData>();
	
	private static void sort( LinkedList<String> sortedLocations, Map<String,ContributionMetaData> registry, ContributionMetaData entry){
		// The entry is marked visited before its requirements are walked, so a cycle stops instead
		// of recursing forever.
		sortedContributionContexts.add(entry);
		String[] requireds = entry.getRequired();
		if(requireds != null){
			for(String contributionName : requireds){
				if(contributionName == null || "".equals(contributionName)){
					continue;
				}
				// Required names with no metadata in this batch are ignored.
				ContributionMetaData ctx = registry.get( contributionName );
				if( ctx != null  && !sortedContributionContexts.contains(ctx) ){
					sort( sortedLocations, registry, ctx);
				}
			}
		}
		// A location is appended only after all of its requirements, so A requiring B gives [B,
		// A]; addLocation keeps the first position of a location already present.
		addLocation(sortedLocations, entry);
	}
	
	private static void addLocation(LinkedList<String> sortedLocations,ContributionMetaData ctx){
		String filePath = ctx.getContributionLocation();
		if( !sortedLocations.contains(filePath) ){
			sortedLocations.add(filePath);
		}
	}

	/**
	 * The URL of a contribution directory, or null when the path gives none.
	 */
	public static java.net.URL getURL(String contributionPath) {
		if (contributionPath == null) {
			return null;
		}
		try {
			return new File(contributionPath).toURI().toURL();
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}
}
