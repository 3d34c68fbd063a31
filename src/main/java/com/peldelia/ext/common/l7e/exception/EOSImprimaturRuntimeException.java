/*
 * Exception for Imprimatur failures that carries only a message, which is passed to
 * CommonException's constructor.
 */
package com.peldelia.ext.common.l7e.exception;

import com.allavan.system.exception.CommonException;

public class EOSImprimaturRuntimeException extends CommonException {

    private static final long serialVersionUID = 1L;

    public EOSImprimaturRuntimeException(String message) {
        super(message);
    }
}
