/*
 * Builds a proxy of the given class whose calls go to a ModelResourceInterceptor bound to one
 * contribution name and model URI.
 */
package com.peldelia.runtime.resource.impl.proxy;

import com.allavan.system.aop.ProxyFactory;

public class ModelResourceProxyFactory {

    public static <T> T createProxy(Class<T> clazz, String contributionName, String modelURI) {
        ProxyFactory factory = new ProxyFactory();
        factory.setSuperClass(clazz);
        factory.setHandler(new ModelResourceInterceptor<T>(clazz, contributionName, modelURI));
        return (T)factory.getProxy();
    }
}
