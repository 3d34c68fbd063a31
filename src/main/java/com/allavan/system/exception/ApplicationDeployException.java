package com.allavan.system.exception;

/**
 * 应用部署失败
 */
public class ApplicationDeployException extends CommonException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param server 服务器名
	 * @param appName 应用名
	 * @param message 说明，可为null
	 * @param cause 原因
	 */
	public ApplicationDeployException(String server, String appName, String message, Throwable cause) {
		super("Application '" + appName + "' on server '" + server + "'" + (message == null ? "" : ": " + message), cause);
	}
}
