package com.peldelia.sca.http.service.meta;

/**
 * An operation of a component's service.
 */
public interface IOperation {
	String getName();

	IType[] getParamTypes();

	/**
	 * The return types; a single null entry for a void operation.
	 */
	IType[] getReturnTypes();
}
