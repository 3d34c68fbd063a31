package com.peldelia.sca.wsdl;

import com.peldelia.emf.core.process.TBusinessLogic;
import com.peldelia.ext.sca.wsdl.WSDLGengeratorException;

import java.util.Arrays;

import net.sf.cglib.asm.Type;
import net.sf.cglib.core.Signature;
import net.sf.cglib.proxy.InterfaceMaker;

/**
 * Builds the service class of a set of business logics: an interface with one method a logic flow,
 * taking an Object a parameter and answering an Object (the flow's result, or an Object[] of its
 * results), or nothing when the flow has no return. No business logic is an error.
 */
public class BizLogicAsm {
	public static Class getBizLogicClass(String serviceName, TBusinessLogic[] bizs) {
		if (bizs.length == 0) {
			throw new WSDLGengeratorException("no logic flow to build the service class of " + serviceName);
		}
		Type object = Type.getType(Object.class);
		InterfaceMaker maker = new InterfaceMaker();
		for (TBusinessLogic biz : bizs) {
			Type[] parameters = new Type[biz.getParameters().length];
			Arrays.fill(parameters, object);
			Type returnType = biz.getReturns().length == 0 ? Type.VOID_TYPE : object;
			maker.add(new Signature(biz.getName(), returnType, parameters), null);
		}
		return maker.create();
	}
}
