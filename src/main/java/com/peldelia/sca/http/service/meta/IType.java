package com.peldelia.sca.http.service.meta;

/**
 * The Java type of an operation's parameter or return value.
 */
public interface IType {
	Class getTypeClass();
}
