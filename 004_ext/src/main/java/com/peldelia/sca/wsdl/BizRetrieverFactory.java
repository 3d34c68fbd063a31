package com.peldelia.sca.wsdl;

import com.peldelia.ext.sca.wsdl.WSDLGengeratorException;

/**
 * Gives the reader of a component file's business logics. The logic-flow model is not part of
 * this runtime yet, so no such reader exists and the request fails.
 */
public class BizRetrieverFactory {
	public static BizRetriever getBizRetriever(String ctFilePath) {
		throw new WSDLGengeratorException("no reader of business logics for " + ctFilePath);
	}
}
