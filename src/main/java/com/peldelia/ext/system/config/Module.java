/*
 * Serializable description of one module read from modules.xml, identified within its option by
 * the pair of option name and module name. The option name is set after loading and is transient,
 * so it is lost on serialization.
 */
package com.peldelia.ext.system.config;

import java.io.Serializable;

/**
 * modules.xml中的一个模块
 */
public class Module implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String displayName;

	private String description;

	/**
	 * system、user或both
	 */
	private String appType;

	private boolean required;

	/**
	 * 依赖的模块名，逗号分隔
	 */
	private String depends;

	/**
	 * 所属选项，加载后由OptionsConfig设置，不写入文件
	 */
	private transient String optionName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppType() {
		return appType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDepends() {
		return depends;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	/**
	 * @return 选项名.模块名
	 */
	public String getUniqueName() {
		// When no option has been set, the option part is the text "null", e.g. module "core"
		// gives "null.core".
		return optionName + "." + name;
	}

	@Override
	public Object clone() {
		try {
			// A field-by-field copy; every field is a String or a boolean, so the copy shares no
			// mutable state.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getUniqueName();
	}
}
