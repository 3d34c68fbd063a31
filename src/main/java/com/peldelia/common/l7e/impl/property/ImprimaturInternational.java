package com.peldelia.common.l7e.impl.property;

import com.peldelia.ext.common.l7e.ImprimaturProperty;

/**
 * 许可属性international：允许的语言（逗号分隔），"unlimited"为所有语言
 */
public class ImprimaturInternational extends ImprimaturProperty {

	/**
	 * @return 允许的语言，空串表示所有语言
	 */
	public String getAuthorizedLanguage() {
		String value = getValue() == null ? "" : getValue().trim();
		// A null value and "unlimited" in any case both give ""; "zh,en" comes back trimmed but
		// otherwise unchanged.
		return "unlimited".equalsIgnoreCase(value) ? "" : value;
	}
}
