/*
 * Exercises the pageflow utility: storing and reading flow-scope data on a runtime context,
 * serializing a context's root object, resolving a variable through view, action and flow scope,
 * and pooling a flow file deployed in a contribution on a started host. Order declares one action
 * with two request variables; Cart only has a field. The last test starts a host on a copy of the
 * shipped configuration, then reloads and unloads the flow file through contribution events.
 */
package com.peldelia.ext.engine.core.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.data.datacontext.DataContextManager;
import com.peldelia.engine.core.impl.AbstractJavaPageflow;
import com.peldelia.engine.core.impl.context.PageflowRuntimeContext;
import com.peldelia.engine.core.impl.process.PageflowInstance;
import com.peldelia.engine.core.impl.process.PageflowProxy;
import com.peldelia.ext.data.datacontext.DataContextImpl;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;
import com.peldelia.ext.runtime.resource.pool.IModelPool;
import com.peldelia.ext.system.deploy.contribution.ContributionLoaderManager;

public class EOSPageflowUtilTest {

	public static class Order extends AbstractJavaPageflow {
		String customer;

		public Order() {
			// Action save with request variables amount and customer in that order, so index 1 of
			// getRequestVariablesByAction is customer.
			addAction("save", "amount", "customer");
		}
	}

	public static class Cart extends AbstractJavaPageflow {
		/**
		 * Once the flow file names this class, its items field is reported as the first page flow
		 * variable.
		 */
		int items;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void setsFlowDataAndSerializesTheRootObject() throws Exception {
		PageflowRuntimeContext prc = EOSPageflowUtil.getPageflowRuntimeContext("flow");
		EOSPageflowUtil.setFlowContextData(prc, "x", 7);
		assertEquals(7, ((DataContextImpl) EOSPageflowUtil.getFlowContext(prc)).get("x"));
		// The value lookup reads from the current context stack, so prc is pushed for it and
		// popped in finally to leave the stack as it was.
		DataContextManager.current().getContextStack().push(prc);
		try {
			assertEquals(7, EOSPageflowUtil.getPageflowVariableValue("x"));
		} finally {
			DataContextManager.current().getContextStack().pop();
		}

		// The root object is an int array; serializing it to text and reading it back must give
		// equal contents.
		String text = EOSPageflowUtil.serializeRootObject(new DataContextImpl("root", new int[] { 1, 2 }));
		assertArrayEquals(new int[] { 1, 2 }, (int[]) EOSPageflowUtil.getContextRootObject(text));
	}

	@Test
	public void findsAVariableInTheViewTheActionThenTheFlow() throws Exception {
		PageflowInstance pi = new PageflowProxy(Order.class).getInstance();
		pi.addViewAction("view1", "save", "amount");
		// Element 1 of the result is the scope the variable was found in; amount is declared on
		// the save action and on the view action, and comes back as request.
		assertEquals("request", EOSPageflowUtil.getVariable(pi, "amount", "p.view1", "save")[1]);
		Object[] customer = EOSPageflowUtil.getVariable(pi, "customer", "p.view1", "save");
		assertEquals(Arrays.asList("customer", "request"), Arrays.asList(((IVariable) customer[0]).getName(), customer[1]));
		// For an action that declares nothing, customer is still found, now at flow scope through
		// the flow class's field.
		assertEquals("flow", EOSPageflowUtil.getVariable(pi, "customer", "p.view1", "other")[1]);
		// An unknown name gives a result whose variable slot is null instead of an exception.
		assertNull(EOSPageflowUtil.getVariable(pi, "none", "view1", "save")[0]);
	}

	@Test
	public void aContributionsFlowFileIsPooledReloadedAndDropped() throws Exception {
		File home = folder.newFolder("home");
		FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/_srv/config"), new File(home, "config"));
		File shop = new File(home, "work/user/shop");
		// The contribution directory carries a manifest whose Bundle-SymbolicName is shop.
		FileUtils.writeStringToFile(new File(shop, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-SymbolicName: shop\n",
				StandardCharsets.UTF_8);
		File flow = new File(shop, "shop/checkout.flow");
		// The file at shop/checkout.flow is addressed below as shop.checkout.
		FileUtils.writeStringToFile(flow, "<pageflow class='" + Order.class.getName() + "'/>", StandardCharsets.UTF_8);
		RuntimeDefaultHost host = new RuntimeDefaultHost(home.getPath(), "flowApp");
		host.start();
		try {
			assertTrue(EOSPageflowUtil.getPageflowInstance("shop.checkout").getInstance() instanceof Order);
			assertEquals("customer", EOSPageflowUtil.getRequestVariablesByAction("shop.checkout", "save")[1].getName());
			FileUtils.writeStringToFile(flow, "<pageflow class='" + Cart.class.getName() + "'/>", StandardCharsets.UTF_8);
			// The load event for application flowApp with the file path makes the host read the
			// rewritten file, so the next lookup sees Cart.
			ContributionLoaderManager.fireLoadResourcesEvent("flowApp", Arrays.asList(flow.getPath()));
			assertEquals("items", EOSPageflowUtil.getPageFlowVariables("shop.checkout")[0].getName());
			flow.delete();
			ContributionLoaderManager.fireUnloadResourcesEvent("flowApp", Arrays.asList(flow.getPath()));
			// After the file is deleted and the unload event fired, the pool holds no proxy under
			// the contribution-relative path.
			assertNull(IModelPool.INSTANCE.get(PageflowProxy.class, "shop/checkout.flow"));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the host running for later
			// tests.
			host.stop();
		}
	}
}
