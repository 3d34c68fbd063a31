package com.peldelia.ext.infra.xsd.xmlser;

/**
 * Marks an interceptor of unmarshalling.
 */
public interface IUnmarshallingInterceptor {
}
