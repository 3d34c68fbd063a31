package com.peldelia.ext.infra.xsd.xmlser;

/**
 * Marks an interceptor of marshalling.
 */
public interface IMarshallingInterceptor {
}
