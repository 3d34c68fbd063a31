/*
 * Licence property whose validate also requires the value to parse as a count.
 */
package com.peldelia.common.l7e.impl.property;

import com.peldelia.ext.common.l7e.ImprimaturProperty;

/**
 * 许可属性concurrency：允许的业务流程调用并发数，"unlimited"为不限
 */
public class ImprimaturConcurrency extends ImprimaturProperty {

	public boolean validate() {
		if (!super.validate()) {
			return false;
		}
		try {
			getCocurrentyCount();
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public long getCocurrentyCount() {
		// " Unlimited " counts as Long.MAX_VALUE; " 20 " gives 20; "abc" throws
		// NumberFormatException, which validate turns into false.
		if ("unlimited".equalsIgnoreCase(getValue().trim())) {
			return Long.MAX_VALUE;
		}
		return Long.parseLong(getValue().trim());
	}
}
