// Stand-in for the page-flow engine, which is not here: just enough for EOSPageflowUtil to run.
package com.peldelia.engine.core.impl.process;

import com.peldelia.engine.core.impl.AbstractJavaPageflow;
import com.peldelia.ext.engine.core.IVariable;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the page-flow engine (not here): just enough for EOSPageflowUtil to run.
 * One instance of a page flow: the Java page flow object and the request variables of the
 * actions submitted from each view.
 */
public class PageflowInstance {

	private final AbstractJavaPageflow pageflow;

	private final Map<String, IVariable[]> viewActions = new HashMap<String, IVariable[]>();

	public PageflowInstance(AbstractJavaPageflow pageflow) {
		this.pageflow = pageflow;
	}

	public void addViewAction(String view, String action, String... variableNames) {
		viewActions.put(view + "/" + action, AbstractJavaPageflow.variables(variableNames));
	}

	public IVariable[] getActionVaribles(String view, String action) {
		IVariable[] vars = viewActions.get(view + "/" + action);
		return vars == null ? new IVariable[0] : vars;
	}

	public Object getInstance() {
		return pageflow;
	}
}
