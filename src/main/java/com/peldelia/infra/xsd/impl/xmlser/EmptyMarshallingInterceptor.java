package com.peldelia.infra.xsd.impl.xmlser;

import com.peldelia.ext.infra.xsd.xmlser.IMarshallingInterceptor;

/**
 * The interceptor that changes nothing.
 */
public class EmptyMarshallingInterceptor implements IMarshallingInterceptor {
}
