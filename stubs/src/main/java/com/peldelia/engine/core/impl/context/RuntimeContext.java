// Stand-in for the page-flow engine, which is not here: just enough for EOSPageflowUtil to run.
package com.peldelia.engine.core.impl.context;

import com.allavan.data.datacontext.IDataContext;
import com.peldelia.ext.data.datacontext.DataContextImpl;

/**
 * STAND-IN for the page-flow engine (not here): just enough for EOSPageflowUtil to run.
 * The request-scoped data context of a page-flow step.
 */
public class RuntimeContext extends DataContextImpl implements IDataContext {

	private static final long serialVersionUID = 1L;

	public RuntimeContext() {
		super("request", new java.util.HashMap<String, Object>());
	}
}
