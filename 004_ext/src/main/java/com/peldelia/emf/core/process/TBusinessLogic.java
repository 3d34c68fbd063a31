package com.peldelia.emf.core.process;

/**
 * A business logic (logic flow) definition of the process model.
 */
public interface TBusinessLogic {
}
