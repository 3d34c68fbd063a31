/*
 * Plain holder of one text field with a getter and setter; the day value is neither parsed nor
 * checked here.
 */
package com.peldelia.ext.common.l7e;

/**
 * 安装页面使用的许可数据
 */
public class InstallModel {

	/**
	 * 剩余有效天数："unlimited"、"N"或已过期的"-N"
	 */
	private String expireDay;

	public String getExpireDay() {
		return expireDay;
	}

	public void setExpireDay(String expireDay) {
		this.expireDay = expireDay;
	}
}
