/*
 * Holds one flag, fixed at construction, that the marshalling context hands to every handler.
 */
package com.peldelia.ext.data.serialize;

/**
 * 序列化选项
 */
public class SerializeOption {

	private final boolean verbose;

	/**
	 * @param verbose 为true时每个节点都写出"__type"
	 */
	public SerializeOption(boolean verbose) {
		this.verbose = verbose;
	}

	public boolean isVerbose() {
		return verbose;
	}
}
