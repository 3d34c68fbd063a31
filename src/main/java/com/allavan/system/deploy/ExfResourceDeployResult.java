/*
 * Outcome of one extension resource deployment. Success is fixed when the object is constructed,
 * while exceptions gathered along the way are appended to the live list returned by getExceptions.
 */
package com.allavan.system.deploy;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展资源部署的结果
 */
public class ExfResourceDeployResult {

	private final boolean success;

	private final List<Throwable> exceptions = new ArrayList<Throwable>();

	public ExfResourceDeployResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<Throwable> getExceptions() {
		return exceptions;
	}
}
