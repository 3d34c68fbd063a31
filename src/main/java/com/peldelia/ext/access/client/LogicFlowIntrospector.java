/*
 * Looks up a logic component by name through a new ServiceContext and reports the declared input
 * or return variables of one of its flows. Both methods take the same path: they locate the
 * component, print and wrap any lookup failure in EOSRuntimeException, then ask the component for
 * the types of the named flow.
 */
package com.peldelia.ext.access.client;

import com.allavan.access.client.ServiceContext;
import com.allavan.engine.component.ILogicComponent;
import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.engine.core.IVariable;

/**
 * 业务流组件的反射工具类
 * 
 */
public class LogicFlowIntrospector {
    /**
     * <p>
     * 获得业务流参数表
     * </p>
     * 
     * @param componentName
     *            业务流件名
     * @param flowName
     *            业务流名
     * @return 业务流参数表
     */
    public IVariable[] getInputParams(String componentName, String flowName) {
        ServiceContext context = new ServiceContext();
        ILogicComponent component = null;
        try {
            // The second argument is passed as null, so the component is found by its name alone.
            component = context.locateBizLogic(componentName, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EOSRuntimeException(e);
        }
        // Reached only when the lookup did not throw. What comes back for an unknown flow name
        // depends on the component.
        return component.getParameterTypes(flowName);
    }

    /**
     * <p>
     * 获得业务流返回参数
     * </p>
     * 
     * @param componentName
     *            业务流件名
     * @param flowName
     *            业务流名称
     * @return 业务流返回参数
     */
    public IVariable[] getReturnParams(String componentName, String flowName) {
        ServiceContext context = new ServiceContext();
        ILogicComponent component = null;
        try {
            component = context.locateBizLogic(componentName, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EOSRuntimeException(e);
        }
        return component.getReturnTypes(flowName);
    }
}
