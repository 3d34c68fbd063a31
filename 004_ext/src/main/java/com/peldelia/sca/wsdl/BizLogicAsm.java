package com.peldelia.sca.wsdl;

import com.peldelia.emf.core.process.TBusinessLogic;
import com.peldelia.ext.sca.wsdl.WSDLGengeratorException;

/**
 * Builds the service class of a set of business logics. The logic-flow model is not part of
 * this runtime yet, so the request fails.
 */
public class BizLogicAsm {
	public static Class getBizLogicClass(String serviceName, TBusinessLogic[] bizs) {
		throw new WSDLGengeratorException("no service class can be built for " + serviceName);
	}
}
