/*
 * Builds a temporary contribution with one component folder holding two logic flow files whose
 * invoke steps call static methods of this class, registers it, then lists flow parameters, runs
 * flows and checks the error codes for an unknown operation and an unknown component. Each flow
 * declares inputs a and b and return variables sum and more. The registration made before each
 * test is removed after it, so every test starts from the same registry entry.
 */
package com.peldelia.ext.engine.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.engine.component.exception.LogicComponentException;
import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.access.client.LogicFlowIntrospector;
import com.peldelia.ext.engine.core.IParameterSet;
import com.peldelia.ext.engine.core.IVariable;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

public class LogicflowInvokerHelperTest {

	public static int add(int a, int b) {
		return a + b;
	}

	/**
	 * Returns one value for the two declared return variables, which shows how the surplus name
	 * more is handled.
	 */
	public static Object[] firstOnly(int a, int b) {
		return new Object[] { a };
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void contribution() throws Exception {
		// The folder demo/calc under the registered root is what the component name demo.calc
		// resolves to.
		File dir = folder.newFolder("demo", "calc");
		write(new File(dir, "calc.eosComponentType"), "<componentType/>");
		write(new File(dir, "add.biz"), flow("add"));
		// A .bizx file counts as a flow as well, so pair is listed next to add.
		write(new File(dir, "pair.bizx"), flow("firstOnly"));
		ContributionMetaDataRegistry.getInstance().registerContributionMetaData(folder.getRoot().getPath(), new ContributionMetaData());
	}

	@After
	public void remove() {
		ContributionMetaDataRegistry.getInstance().removeContributionMetaData(folder.getRoot().getPath());
	}

	private static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	private static String flow(String method) {
		return "<logicflow><parameter name='a'/><parameter name='b'/><return name='sum'/><return name='more'/>"
				+ "<invoke class='" + LogicflowInvokerHelperTest.class.getName() + "' method='" + method + "'/></logicflow>";
	}

	/**
	 * Sets a to 2 and every other requested variable to 3, so add yields 2 + 3 = 5.
	 */
	private static final IParameterSet PARAMS = (vars, ctx) -> {
		for (IVariable var : vars) {
			ctx.set(var.getName(), "a".equals(var.getName()) ? 2 : 3);
		}
	};

	private static String names(IVariable[] vars) {
		StringBuilder sb = new StringBuilder();
		for (IVariable var : vars) {
			sb.append(var.getName()).append(' ');
		}
		// Names joined by single spaces with the trailing space trimmed, for example "a b".
		return sb.toString().trim();
	}

	@Test
	public void listsAFlowsParametersAndRunsIt() throws Throwable {
		LogicFlowIntrospector introspector = new LogicFlowIntrospector();
		assertEquals("a b", names(introspector.getInputParams("demo.calc", "add")));
		assertEquals("sum more", names(introspector.getReturnParams("demo.calc", "add")));

		// The returned variables come back as a map under the key data.
		Map<?, ?> data = (Map<?, ?>) LogicflowInvokerHelper.invokeLogicflow(PARAMS, "demo.calc", "add").get("data");
		assertEquals(5, data.get("sum"));
	}

	@Test
	public void returnVariablesBeyondTheResultsGetNone() throws Throwable {
		Map<?, ?> data = (Map<?, ?>) LogicflowInvokerHelper.invokeLogicflow(PARAMS, "demo.calc", "pair").get("data");
		// Only sum, bound to the single result 2, is present; more is left out of the map rather
		// than mapped to null.
		assertEquals(Collections.singletonMap("sum", 2), data);
	}

	@Test
	public void aMissingComponentOrFlowIsReported() {
		LogicComponentDefine define = LogicComponentDefine.createDefine("demo.calc", null);
		String[] names = define.getOperateNames();
		// Sorted so the comparison does not depend on the order the names come back in.
		Arrays.sort(names);
		assertEquals(Arrays.asList("add", "pair"), Arrays.asList(names));
		try {
			define.getOperation("none");
			fail();
		} catch (LogicComponentException e) {
			assertEquals(ExceptionConstant.LogicComponentException_16101009, e.getCode());
		}
		try {
			LogicComponentDefine.createDefine("demo.none", null);
			fail();
		} catch (LogicComponentException e) {
			assertEquals(ExceptionConstant.LogicComponentException_16101006, e.getCode());
		}
	}
}
