/*
 * Unchecked exception that passes a code, optional message parameters and an optional cause
 * straight to the matching EOSRuntimeException constructors.
 */
package com.peldelia.ext.sca.wsdl;

import com.allavan.system.exception.EOSRuntimeException;

public class WSDLGengeratorException extends EOSRuntimeException {

	public WSDLGengeratorException(String code, Object[] params) {
		super(code, params);
	}

	public WSDLGengeratorException(String code) {
		super(code);
	}

	public WSDLGengeratorException(String code, Throwable e) {
		super(code, e);
	}

	public WSDLGengeratorException(String code, Object[] params, Throwable e) {
		super(code, params, e);
	}

}
