/*
 * Collects the per-file messages of one deployment in three nested insertion-ordered maps,
 * contribution name to category name to relative path to message, creating each inner map the
 * first time it is needed.
 */
package com.allavan.system.deploy;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.allavan.system.deploy.DeployFileCategorys.IDeployFileCategory;

/**
 * 一次部署中复制文件的消息：按构件名、文件分类和相对路径分组
 */
public class DeployFileMsgs implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Map<String, Map<String, String>>> msgs = new LinkedHashMap<String, Map<String, Map<String, String>>>();

	public void addMsg(String contributionName, IDeployFileCategory category, String relativePath, String msg) {
		Map<String, Map<String, String>> categories = msgs.get(contributionName);
		if (categories == null) {
			categories = new LinkedHashMap<String, Map<String, String>>();
			msgs.put(contributionName, categories);
		}
		// The map is keyed by the category's name rather than the category object, so two
		// categories with equal names share one map.
		Map<String, String> files = categories.get(category.getName());
		if (files == null) {
			files = new LinkedHashMap<String, String>();
			categories.put(category.getName(), files);
		}
		// A repeated relative path replaces its message but keeps its original position in
		// iteration order.
		files.put(relativePath, msg);
	}

	/**
	 * @return 构件名 -&gt; 分类名 -&gt; 相对路径 -&gt; 消息
	 */
	public Map<String, Map<String, Map<String, String>>> getMsgs() {
		return msgs;
	}
}
