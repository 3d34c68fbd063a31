/*
 * Runs one logic flow of a named component and gathers its outputs. It locates the component, lets
 * the parameter set fill a fresh context with the flow's input variables, passes those values in
 * declared order, and stores the results under "data" in the returned context.
 */
package com.peldelia.ext.engine.component;

import com.allavan.engine.component.ILogicComponent;
import com.allavan.system.utility.ClassUtil;
import com.peldelia.ext.engine.core.IBizRuntimeContext;
import com.peldelia.ext.engine.core.IParameterSet;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.engine.core.RuntimeContextFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * 逻辑流调用工具
 */

public class LogicflowInvokerHelper {
	private LogicflowInvokerHelper() {
	}

	public static IBizRuntimeContext invokeLogicflow(IParameterSet params,
			String componentName, String logicflowName) throws Throwable {
		// The component is looked up by reflection, through ServiceContext.locateBizLogic, by its
		// dotted name.
		ILogicComponent component = (ILogicComponent) ClassUtil.invokeMethod(
				"com.allavan.access.client.ServiceContext", "locateBizLogic",
				new Object[] { componentName });
		
		IVariable[] inputVars = component
				.getParameterTypes(logicflowName);
		IBizRuntimeContext context = RuntimeContextFactory
				.createBizRuntimeContext();
		params.build(inputVars, context);
		// Arguments are taken from the context in the order of inputVars, so build must place each
		// value there under its variable's name.
		Object args[] = new Object[0];
		for (IVariable inputVar : inputVars) {
			args = ArrayUtils.add(args,
					context.get(inputVar.getName()));
		}
		Object[] rets = component.invoke(logicflowName, args);
		IVariable[] outVars = component
				.getReturnTypes(logicflowName);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (null != rets) {
			// Results are matched to return variables by position, and null variables are skipped.
			// Return variables beyond the results get none. The map is stored in the context as "data".
			for (int i = 0; i < outVars.length && i < rets.length; i++) {
				if (outVars[i] == null)
					continue;
				data.put(outVars[i].getName(), rets[i]);
			}
		}
		context.set("data", data);
		return context;
	}
}
