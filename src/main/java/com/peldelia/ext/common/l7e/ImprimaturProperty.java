/*
 * Models one license node that is either a leaf with a value or a group of named children kept in
 * insertion order. validate() judges a leaf's own value and recurses through groups, stopping at
 * the first failing child and taking its message. The two overloads run that check first, then
 * test a given value against the granted list or pass it to a caller's validator. toString renders
 * nodes in the same order, and showLimitedWarning reports an approaching expiry.
 */
package com.peldelia.ext.common.l7e;

import com.peldelia.common.l7e.impl.ImprimaturUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 许可中的一个属性节点（组件）：名称与值，或一组子节点。
 * 值"unlimited"或"true"表示不限，"false"表示未授权，日期（yyyy-MM-dd）表示有效期至该日，
 * 逗号分隔的列表表示可用的取值。
 */
public class ImprimaturProperty {

	/**
	 * 有效期剩余天数不超过此数时给出警告
	 */
	private static final int WARNING_DAYS = 30;

	private String name;

	private String value;

	/**
	 * required and dynamic are only stored and returned here; no validate method reads them.
	 */
	private boolean required = false;

	private boolean dynamic = false;

	/**
	 * Reset to null at the start of validate() and set by whichever check fails.
	 */
	private String message;

	private Map<String, ImprimaturProperty> comps = new LinkedHashMap<String, ImprimaturProperty>();

	/**
	 * 校验属性自身：组的每个子节点都须合法；"false"或空值未授权；日期值不得早于今天
	 */
	public boolean validate() {
		// Cleared first so a message from an earlier failed run does not survive a pass.
		message = null;
		// Any child makes the node a group, and the group's own value is then not checked.
		if (isGroup()) {
			for (ImprimaturProperty child : comps.values()) {
				if (!child.validate()) {
					message = child.getMessage();
					return false;
				}
			}
			return true;
		}
		if (value == null || value.trim().length() == 0 || "false".equalsIgnoreCase(value.trim())) {
			message = "No license for " + name + ".";
			return false;
		}
		Date date = getDate();
		Date now = new Date();
		// Expiry needs both tests: a date before now still passes when betweenDate returns zero or
		// less for it.
		if (date != null && date.before(now) && ImprimaturUtil.betweenDate(date, now) > 0) {
			message = "The license for " + name + " expired on " + value.trim() + ".";
			return false;
		}
		return true;
	}

	/**
	 * 校验属性自身，并校验给定的值是否在授权的取值中（不区分大小写）；value为null时只校验自身
	 */
	public boolean validate(String value) {
		if (!validate()) {
			return false;
		}
		if (value == null || isUnlimited()) {
			return true;
		}
		// Example: granted value "oracle, DB2" and given value " db2" match after trimming and
		// ignoring case.
		for (String granted : this.value.split(",")) {
			if (granted.trim().equalsIgnoreCase(value.trim())) {
				return true;
			}
		}
		// The message shows the rejected value as given, untrimmed.
		message = "No license for " + name + " " + value + ".";
		return false;
	}

	/**
	 * 校验属性自身，再由校验器校验给定的值
	 */
	public boolean validate(String value, IImprimaturValidator validator) {
		if (!validate()) {
			return false;
		}
		// A null validator accepts any value once the node itself is valid.
		return validator == null || validator.validate(this, value);
	}

	/**
	 * @return 有效期将到时的警告，否则为null
	 */
	public String showLimitedWarning() {
		Date date = getDate();
		// No date, or a date already past, yields no warning; expiry itself is reported by
		// validate.
		if (date == null || date.before(new Date())) {
			return null;
		}
		int days = ImprimaturUtil.betweenDate(date, new Date());
		// Example: betweenDate returning 12 gives "expires in 12 days"; 31 or more gives null.
		if (days > WARNING_DAYS) {
			return null;
		}
		return "The license for " + name + " expires in " + days + " days.";
	}

	private boolean isUnlimited() {
		return "unlimited".equalsIgnoreCase(value.trim()) || "true".equalsIgnoreCase(value.trim());
	}

	private Date getDate() {
		// Only four digits followed by two hyphen-joined groups of one or two digits count as a
		// date; "unlimited" or a value list yields null.
		if (value == null || !value.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return null;
		}
		return ImprimaturUtil.paserDateString(value.trim());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public boolean isGroup() {
		// Only the emptiness of comps decides this, so adding a first child turns a leaf into a
		// group.
		return !comps.isEmpty();
	}

	public Map<String, ImprimaturProperty> getComps() {
		// Returns the live map, through which children are added.
		return comps;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * 属性不保存所属的许可记录：没有读取它的地方
	 */
	public void setImprimatur(Imprimatur imprimatur) {
	}

	/**
	 * 签名文本中的形式：name=value；组为name:{child=value;child=value}
	 */
	public String toString() {
		if (!isGroup()) {
			return name + "=" + value;
		}
		// Children are joined by semicolons in insertion order, recursing through nested groups; a
		// group db with children a=1 and b=2 renders as db:{a=1;b=2}.
		StringBuffer sb = new StringBuffer(name).append(":{");
		boolean isFirst = true;
		for (ImprimaturProperty child : comps.values()) {
			if (!isFirst) {
				sb.append(";");
			}
			isFirst = false;
			sb.append(child);
		}
		return sb.append("}").toString();
	}
}
