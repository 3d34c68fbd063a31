/*
 * Runtime exception carrying an error code and parameters. Its message is built once, at
 * construction, as "[code]" followed by an explicit message, the registered text for the code, or
 * the raw parameters.
 */
package com.allavan.system.exception;

import java.text.MessageFormat;

import com.peldelia.ext.system.i18n.ResourceBundleHelper;

/**
 * 带错误码的运行期异常；消息为错误码加上描述，或已注册的异常资源包（exception）中该错误码的消息（填入参数），
 * 都没有时为错误码加上参数
 */
public class EOSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String code;

	private Object[] params;

	public EOSRuntimeException(String code) {
		this(code, null, null, null);
	}

	public EOSRuntimeException(String code, Object[] params) {
		this(code, null, params, null);
	}

	public EOSRuntimeException(String code, Throwable cause) {
		this(code, null, null, cause);
	}

	public EOSRuntimeException(String code, Object[] params, Throwable cause) {
		this(code, null, params, cause);
	}

	public EOSRuntimeException(String code, String message, Object[] params) {
		this(code, message, params, null);
	}

	/**
	 * This constructor sets neither code nor params, so both read back as null and the message
	 * comes from the cause.
	 */
	public EOSRuntimeException(Throwable cause) {
		super(cause);
	}

	private EOSRuntimeException(String code, String message, Object[] params, Throwable cause) {
		super(format(code, message, params), cause);
		this.code = code;
		this.params = params;
	}

	public String getCode() {
		return code;
	}

	public Object[] getParams() {
		return params;
	}

	private static String format(String code, String message, Object[] params) {
		StringBuilder sb = new StringBuilder("[").append(code).append("]");
		if (message == null) {
			String registered = ResourceBundleHelper.getMessage("exception", code);
			// A lookup that returns the code itself is treated as nothing registered; otherwise
			// the text fills {0}, {1} from params. With code E1 and params {"x"}, registered text
			// "Missing {0}" gives "[E1] Missing x", and no registered text gives "[E1] x".
			message = registered.equals(code) ? null : MessageFormat.format(registered, params);
		}
		if (message != null) {
			sb.append(' ').append(message);
		} else if (params != null) {
			for (Object param : params) {
				sb.append(' ').append(param);
			}
		}
		return sb.toString();
	}
}
