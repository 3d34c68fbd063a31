/*
 * Exposes the fixed component order only through a copying getter, so the shared array cannot be
 * changed.
 */
package com.peldelia.ext.common.l7e;

/**
 * 许可常量
 */
public class Constant {

	/**
	 * 签名文本中组件节点的固定顺序
	 */
	private static final String[] COMPONENT_ORDER = { "expiration", "managermodel", "cluster", "concurrency",
			"international", "database", "scaAssembly", "scaCaller" };

	public static String[] getComponentOrder() {
		return COMPONENT_ORDER.clone();
	}
}
