/*
 * Pairs a contribution path with its position in the dependency order, so the helper can sort
 * paths by that position.
 */
package com.peldelia.runtime.resource.impl;

/**
 * 排序用的（路径，位置）对
 */
class IndexBean {

	private String path;

	private int index;

	IndexBean(String path, int index) {
		this.path = path;
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public int getIndex() {
		return index;
	}
}
