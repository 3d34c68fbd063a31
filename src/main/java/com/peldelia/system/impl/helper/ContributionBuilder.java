/*
 * Shortens a contribution's version string to its major version, the first two dot-separated
 * parts.
 */
package com.peldelia.system.impl.helper;

/**
 * 构件包版本的辅助方法
 */
public class ContributionBuilder {

	/**
	 * 主版本：版本号的前两段，如2.1.3为2.1；不足两段时原样返回
	 */
	public static String getBigVersion(String version) {
		if (version == null) {
			return null;
		}
		// The dot is escaped because split takes a regex; trailing empty parts are dropped, so
		// "2.1." is returned unchanged.
		String[] parts = version.split("\\.");
		return parts.length <= 2 ? version : parts[0] + "." + parts[1];
	}
}
