package com.peldelia.runtime.resource.impl;

/**
 * 排序用的（路径，位置）对
 */
class IndexBean {

	private String path;

	private int data;

	IndexBean(String path, int data) {
		this.path = path;
		this.data = data;
	}

	public String getPath() {
		return path;
	}

	public int getData() {
		return data;
	}
}
