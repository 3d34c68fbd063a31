/*
 * Calls a service operation by name with arguments, returning its results.
 */
package com.peldelia.ext.sca.host;

public interface IServiceInvoker {
    public Object[] invoke(String operationName, Object[] args);
}
