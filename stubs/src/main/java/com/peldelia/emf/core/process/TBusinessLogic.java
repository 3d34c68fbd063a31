// Stand-in for the logic-flow engine, which is not here: just enough for the logic-flow helpers to run.
package com.peldelia.emf.core.process;

import com.peldelia.ext.engine.core.IVariable;

/**
 * STAND-IN for the logic-flow engine's model of one business logic (logic flow): its name and its
 * parameters and returns, in order, as the stand-in OperationHelper reads them from the plain form.
 */
public interface TBusinessLogic {

	String getName();

	IVariable[] getParameters();

	IVariable[] getReturns();
}
