/*
 * Records whether a component's license check passed, starting as false, together with a message.
 */
package com.peldelia.ext.common.l7e;

/**
 * 组件许可的校验结果
 */
public class ImprimaturModel {

	private boolean validate = false;

	private String message;

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
