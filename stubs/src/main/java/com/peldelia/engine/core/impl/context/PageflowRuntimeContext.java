// Stand-in for the page-flow engine, which is not here: just enough for EOSPageflowUtil to run.
package com.peldelia.engine.core.impl.context;

import com.allavan.data.datacontext.IDataContext;

/**
 * STAND-IN for the page-flow engine (not here): just enough for EOSPageflowUtil to run.
 * The data context of a page-flow step, holding the flow-scoped context.
 */
public class PageflowRuntimeContext extends RuntimeContext {

	private static final long serialVersionUID = 1L;

	private IDataContext flowContext;

	public IDataContext getFlowContext() {
		return flowContext;
	}

	public void setFlowContext(IDataContext flowContext) {
		this.flowContext = flowContext;
	}
}
