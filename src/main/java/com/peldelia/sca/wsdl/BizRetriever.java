package com.peldelia.sca.wsdl;

import com.peldelia.emf.core.process.TBusinessLogic;

/**
 * Reads the business logics that a component file defines.
 */
public interface BizRetriever {
	TBusinessLogic[] getBizs() throws Exception;
}
