/*
 * Result of one deploy check: a deployable flag that starts as true, and an optional message that
 * stays null until set.
 */
package com.allavan.system.deploy;

/**
 * 扩展资源部署检查的结果，默认可以部署
 */
public class ExfResourceDeployCheckResult {

	private boolean deployable = true;

	private String message;

	public boolean isDeployable() {
		return deployable;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
