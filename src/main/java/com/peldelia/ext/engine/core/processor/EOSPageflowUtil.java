/*
 * Static helpers that link the pageflow runtime to its data contexts and variable metadata. Flow
 * IDs become model paths and are resolved through the model pool to a PageflowInstance, whose
 * view/action variables and field variables answer variable lookups. The value getters read the
 * current thread's default context from DataContextManager and act only when it is a
 * RuntimeContext or PageflowRuntimeContext, otherwise returning null. Serializing flow contexts is
 * left to ContextSerializer.
 */
package com.peldelia.ext.engine.core.processor;

import com.allavan.data.datacontext.DataContextFactory;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IDataContext;
import com.peldelia.engine.core.impl.AbstractJavaPageflow;
import com.peldelia.engine.core.impl.context.PageflowRuntimeContext;
import com.peldelia.engine.core.impl.context.RuntimeContext;
import com.peldelia.engine.core.impl.helper.ContextSerializer;
import com.peldelia.engine.core.impl.process.PageflowInstance;
import com.peldelia.engine.core.impl.process.PageflowProxy;
import com.peldelia.ext.data.datacontext.DataContextImpl;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.runtime.resource.pool.IModelPool;

import java.io.IOException;

public class EOSPageflowUtil {

	/**
	 * Writes into the flow scope of a pageflow runtime context; for any other kind of context the
	 * call does nothing.
	 */
	public static void setFlowContextData(IDataContext parentContext, String localVarName, Object value) {
		if (parentContext instanceof PageflowRuntimeContext) {
			PageflowRuntimeContext prc = (PageflowRuntimeContext) parentContext;
			IDataContext flowContext = prc.getFlowContext();
			flowContext.set(localVarName, value);
		}
	}

	public static String serializeRootObject(IDataContext flowContext) throws IOException {
		return ContextSerializer.serializeRootObject(flowContext);
	}

	public static Object getContextRootObject(String eosFlowDataContext) throws Exception {
		return ContextSerializer.deserialize(eosFlowDataContext);
	}

	/**
	 * Expects a PageflowRuntimeContext, because the helper below yields null for anything else and
	 * the flow context is read from that result.
	 */
	public static IDataContext getFlowContext(Object obj) {
		PageflowRuntimeContext prc = (PageflowRuntimeContext) getPageflowRuntimeContext(obj);
		return prc.getFlowContext();
	}

	/**
	 * Returns the argument itself when it is a PageflowRuntimeContext, else null.
	 */
	public static Object getPageflowRuntimeContext(Object ctxObj) {
		if (ctxObj instanceof PageflowRuntimeContext) {
			return ctxObj;
		}
		return null;
	}

	public static PageflowInstance getPageflowInstance(final String flowID) {
		if (flowID == null) {
			return null;
		}
		// Maps the dotted ID to a model path, e.g. "a.b.order" becomes "a/b/order.flow", which is
		// the key looked up in IModelPool.
		String flowPath = flowID.replace(".", "/") + ".flow";
		PageflowProxy proxy = IModelPool.INSTANCE.get(PageflowProxy.class, flowPath);
		PageflowInstance instance = null;
		// Instantiation failures are thrown with their cause, so callers do not get null.
		try {
			instance = proxy.getInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException("Fails to instantiate pageflow " + flowID, e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Fails to instantiate pageflow " + flowID, e);
		}

		return instance;
	}

	public static Object getRequestVariableValue(String name) {
		Object obj = null;
		// Reads the default context bound to the current thread; null is returned when that
		// context is not a RuntimeContext.
		Object ctxObj = DataContextManager.current().getDefaultContext();
		if (ctxObj instanceof RuntimeContext) {
			RuntimeContext prc = (RuntimeContext) ctxObj;
			obj = prc.get(name);
		}
		return obj;
	}

	public static Object getPageflowVariableValue(String name) {
		Object obj = null;
		Object ctxObj = DataContextManager.current().getDefaultContext();
		// Only pageflow contexts carry a flow scope, and that scope is cast to DataContextImpl
		// before reading.
		if (ctxObj instanceof PageflowRuntimeContext) {
			PageflowRuntimeContext prc = (PageflowRuntimeContext) ctxObj;
			DataContextImpl flowContext = (DataContextImpl) prc.getFlowContext();
			obj = flowContext.get(name);
		}
		return obj;
	}

	/**
	 * Returns a pair {IVariable or null, scope}: scope is "request" for action variables, "flow"
	 * for field variables and empty when nothing matches. Three lookups run in order and the first
	 * match wins, so a view-specific action variable shadows an action-wide one, which shadows a
	 * pageflow field of the same name.
	 */
	public static Object[] getVariable(PageflowInstance pi, final String variableName, final String eosFlowKey, final String eosFlowAction) {

		int dotIndex = eosFlowKey.lastIndexOf(".");
		IVariable var;
		IVariable dest = null;
		String scope = "";
		// The view name is the text after the last dot of eosFlowKey: "view.page1" gives "page1";
		// with no dot lastIndexOf is -1 and the whole key is used.
		IVariable[] ivs = pi.getActionVaribles(eosFlowKey.substring(dotIndex + 1, eosFlowKey.length()), eosFlowAction);
		for (int j = 0; j < ivs.length; j++) {
			var = ivs[j];
			if (variableName.equals(var.getName())) {
				dest = var;
				scope = "request";
				break;
			}

		}

		// Fallback to the action's variables as declared on the Java pageflow object, without a
		// view name.
		if (dest == null) {
			ivs = ((AbstractJavaPageflow) pi.getInstance()).getActionVaribles(eosFlowAction);
			for (int j = 0; j < ivs.length; j++) {
				var = ivs[j];
				if (variableName.equals(var.getName())) {
					dest = var;
					scope = "request";
					break;
				}
			}
		}

		if (dest == null) {
			ivs = ((AbstractJavaPageflow) pi.getInstance()).getFieldVariables();
			for (int j = 0; j < ivs.length; j++) {
				var = ivs[j];
				if (variableName.equals(var.getName())) {
					dest = var;
					scope = "flow";
					break;
				}
			}
		}

		return new Object[] { dest, scope };
	}

	public static Object deserialize(String _eosFlowDataContext) throws Exception {
		return ContextSerializer.deserialize(_eosFlowDataContext);
	}

	/**
	 * index is the caller's dot position in eosFlowKey; the view name is everything after it, as
	 * in getVariable.
	 */
	public static IVariable[] getActionVaribles(String flowID, final String eosFlowKey, final String eosFlowAction, int index) {

		PageflowInstance pageflowInstance = getPageflowInstance(flowID);
		return pageflowInstance.getActionVaribles(eosFlowKey.substring(index + 1, eosFlowKey.length()), eosFlowAction);
	}

	/**
	 * Builds a fresh runtime context whose flow scope is created by DataContextFactory from the
	 * given string.
	 */
	public static PageflowRuntimeContext getPageflowRuntimeContext(String str) {

		PageflowRuntimeContext context = new PageflowRuntimeContext();
		context.setFlowContext(DataContextFactory.create(str));
		return context;
	}

	/**
	 * Plain cast with no type check, unlike the Object overload, which returns null for other
	 * types.
	 */
	public static PageflowRuntimeContext getPageflowRuntimeContext(IDataContext context) {
		return (PageflowRuntimeContext) context;
	}

	public static boolean isPageflowRuntimeContext(Object ctxObj) {

		return ctxObj instanceof PageflowRuntimeContext;
	}

	public static IVariable[] getRequestVariables(String flowID, final String viewName, final String actionName) {
		PageflowInstance pageflowInstance = getPageflowInstance(flowID);
		return pageflowInstance.getActionVaribles(viewName, actionName);
	}

	public static IVariable[] getRequestVariables(PageflowInstance pageflowInstance, final String viewName, final String actionName) {
		return pageflowInstance.getActionVaribles(viewName, actionName);
	}

	public static IVariable[] getRequestVariablesByAction(String flowID, final String actionName) {
		PageflowInstance pageflowInstance = getPageflowInstance(flowID);
		return ((AbstractJavaPageflow) pageflowInstance.getInstance()).getActionVaribles(actionName);
	}

	public static IVariable[] getRequestVariablesByAction(PageflowInstance pageflowInstance, final String actionName) {
		return ((AbstractJavaPageflow) pageflowInstance.getInstance()).getActionVaribles(actionName);
	}

	/**
	 * Field variables of the pageflow, the ones getVariable reports with scope "flow".
	 */
	public static IVariable[] getPageFlowVariables(String flowID) {
		PageflowInstance pageflowInstance = getPageflowInstance(flowID);
		return ((AbstractJavaPageflow) pageflowInstance.getInstance()).getFieldVariables();
	}

	public static IVariable[] getPageFlowVariables(PageflowInstance pageflowInstance) {
		return ((AbstractJavaPageflow) pageflowInstance.getInstance()).getFieldVariables();
	}
}
