package com.peldelia.ext.engine.core.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.allavan.data.datacontext.DataContextManager;
import com.peldelia.engine.core.impl.AbstractJavaPageflow;
import com.peldelia.engine.core.impl.context.PageflowRuntimeContext;
import com.peldelia.engine.core.impl.process.PageflowInstance;
import com.peldelia.engine.core.impl.process.PageflowProxy;
import com.peldelia.ext.data.datacontext.DataContextImpl;
import com.peldelia.ext.engine.core.IVariable;

public class EOSPageflowUtilTest {

	public static class Order extends AbstractJavaPageflow {
		String customer;

		public Order() {
			addAction("save", "amount", "customer");
		}
	}

	@Test
	public void setsFlowDataAndSerializesTheRootObject() throws Exception {
		PageflowRuntimeContext prc = EOSPageflowUtil.getPageflowRuntimeContext("flow");
		EOSPageflowUtil.setFlowContextData(prc, "x", 7);
		assertEquals(7, ((DataContextImpl) EOSPageflowUtil.getFlowContext(prc)).get("x"));
		DataContextManager.current().getContextStack().push(prc);
		try {
			assertEquals(7, EOSPageflowUtil.getPageflowVariableValue("x"));
		} finally {
			DataContextManager.current().getContextStack().pop();
		}

		String text = EOSPageflowUtil.serializeRootObject(new DataContextImpl("root", new int[] { 1, 2 }));
		assertArrayEquals(new int[] { 1, 2 }, (int[]) EOSPageflowUtil.getContextRootObject(text));
	}

	@Test
	public void findsAVariableInTheViewTheActionThenTheFlow() throws Exception {
		PageflowInstance pi = new PageflowProxy(Order.class).getInstance();
		pi.addViewAction("view1", "save", "amount");
		assertEquals("request", EOSPageflowUtil.getVariable(pi, "amount", "p.view1", "save")[1]);
		Object[] customer = EOSPageflowUtil.getVariable(pi, "customer", "p.view1", "save");
		assertEquals(Arrays.asList("customer", "request"), Arrays.asList(((IVariable) customer[0]).getName(), customer[1]));
		assertEquals("flow", EOSPageflowUtil.getVariable(pi, "customer", "p.view1", "other")[1]);
		assertNull(EOSPageflowUtil.getVariable(pi, "none", "view1", "save")[0]);
	}
}
