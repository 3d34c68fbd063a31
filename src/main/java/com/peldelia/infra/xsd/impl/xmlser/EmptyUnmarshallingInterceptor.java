package com.peldelia.infra.xsd.impl.xmlser;

import com.peldelia.ext.infra.xsd.xmlser.IUnmarshallingInterceptor;

/**
 * The interceptor that changes nothing.
 */
public class EmptyUnmarshallingInterceptor implements IUnmarshallingInterceptor {
}
