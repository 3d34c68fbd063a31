package com.peldelia.ext.sca.client;

/**
 * The interface for access the SCA domain from a Java client.
 */
public interface SCAClient {

	/**
	 * Calls the named operation with the given arguments; any failure of the remote call is
	 * rethrown.
	 */
	Object invoker(String methodName, Object[] args) throws Throwable;
	
}
