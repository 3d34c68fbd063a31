// Stand-in for the logic-flow engine, which is not here: just enough for the logic-flow helpers to run.
package com.peldelia.engine.component.impl;

import com.allavan.engine.component.ILogicComponent;
import com.allavan.system.utility.ClassUtil;
import com.peldelia.ext.engine.component.Operation;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.engine.core.OperationHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the logic-flow engine (not here). It "runs" a flow written in the plain form that
 * the stand-in OperationHelper reads: it calls the flow's one &lt;invoke&gt; static Java method with
 * the flow's arguments and answers its return value as the flow's single result (an Object[]
 * return is answered as it is). No nodes, transactions or join/suspend modes.
 */
public class OperationAccessor {

	private final Operation operation;

	public OperationAccessor(Operation operation) {
		this.operation = operation;
	}

	public Object[] invoke(ILogicComponent component, Object[] args, String joinOrSuspend) throws Throwable {
		NodeList invokes = OperationHelper.select(operation.getResource(), "invoke");
		if (invokes.getLength() == 0) {
			return new Object[0];
		}
		Element invoke = (Element) invokes.item(0);
		Object ret = ClassUtil.invokeMethod(invoke.getAttribute("class"), invoke.getAttribute("method"), args);
		return ret instanceof Object[] ? (Object[]) ret : new Object[] { ret };
	}

	/**
	 * @return the flow's signature
	 */
	public OperationAccessor getProxy() {
		return this;
	}

	public IVariable[] getParameterTypes() {
		return OperationHelper.getAllParams(operation.getResource(), true);
	}

	public IVariable[] getReturnTypes() {
		return OperationHelper.getAllParams(operation.getResource(), false);
	}
}
