/*
 * Routes every call on a model proxy to the model currently held in the shared model pool. Each
 * call fetches the model by class, contribution name and URI. It fails with an EOSRuntimeException
 * when the pool has no such model. Otherwise it calls the same-named public method on that model
 * by reflection.
 */
package com.peldelia.runtime.resource.impl.proxy;

import com.allavan.system.aop.IMethodInvocationHandler;
import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.runtime.resource.pool.IModelPool;
import com.peldelia.runtime.resource.impl.ModelPoolImpl;

import java.lang.reflect.Method;

public class ModelResourceInterceptor<T> implements IMethodInvocationHandler {
    
    private String contributionName;
    
    private String modelURI;
    
    private Class<T> clazz;
    
    public ModelResourceInterceptor(Class<T> clazz, String contributionName, String modelURI) {
        this.clazz = clazz;
        this.contributionName = contributionName;
        this.modelURI = modelURI;
    }

    /**
     * Nothing is cached here, so a model replaced in the pool is picked up on the next call
     * through the proxy.
     */
    public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
        String methodName = method.getName();
        ModelPoolImpl modelPool = (ModelPoolImpl) IModelPool.INSTANCE;
        T model = modelPool.getModel(clazz, contributionName, modelURI);
        if (model == null) {
            throw new EOSRuntimeException("17001001", "The model from " + modelURI + " is not exist.", new Object[]{modelURI});
        }
        // Looked up with the called method's declared parameter types, so primitive, supertype and
        // null arguments match as they did in the call.
        Method methodInvoke = model.getClass().getMethod(methodName, method.getParameterTypes());
        return methodInvoke.invoke(model, arguments);
    }

}
