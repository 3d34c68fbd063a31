/*
 * Lays out a temporary contribution with a component folder holding two logic flows and a shop
 * folder holding one page flow, points ContributionMetaData at it, and checks the biz and page
 * flow metadata derived from those files. Names are the folder path relative to the root plus the
 * file name without its extension, joined by dots. Page flow actions and their parameter names
 * come from the Java class named in the flow file.
 */
package com.peldelia.ext.engine.metadata.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IPageFlowActionMetaData;
import com.peldelia.engine.core.impl.AbstractJavaPageflow;
import com.peldelia.ext.runtime.metadata.ContributionMetaData;

public class EngineMetaDataParserTest {

	public static class Order extends AbstractJavaPageflow {
		public Order() {
			addAction("submit", "orderId", "amount");
			// An action without parameters; the action names come back as cancel then submit,
			// which is not the declaration order.
			addAction("cancel");
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContributionMetaData contribution;

	private void write(String path, String text) throws Exception {
		FileUtils.writeStringToFile(new File(folder.getRoot(), path), text, StandardCharsets.UTF_8);
	}

	@Before
	public void contribution() throws Exception {
		// The component type file marks demo/calc as a component whose .biz and .bizx files become
		// biz entries.
		write("demo/calc/calc.eosComponentType", "<componentType/>");
		write("demo/calc/add.biz", "<logicflow><parameter name='a'/><parameter name='b'/><return name='sum'/>"
				+ "<invoke class='java.lang.Math' method='addExact'/></logicflow>");
		// neg.bizx has no invoke step and is still listed, as demo.calc.neg.
		write("demo/calc/neg.bizx", "<logicflow><parameter name='a'/><return name='r'/></logicflow>");
		write("demo/shop/order.flow", "<pageflow class='" + Order.class.getName() + "'/>");
		contribution = new ContributionMetaData();
		contribution.setLocation(folder.getRoot().getPath());
	}

	@Test
	public void bizMetaDataOfAContributionComesFromItsLogicFlows() {
		assertArrayEquals(new String[] { "demo.calc.add", "demo.calc.neg" }, contribution.getBizNames());
		IBizMetaData add = contribution.getBizMetaData("demo.calc.add");
		assertArrayEquals(new String[] { "a", "b" }, add.getParameterNames());
		assertArrayEquals(new String[] { "sum" }, add.getReturnNames());
		// Two parameter types, one each for a and b, although the flow file gives no type for
		// them.
		assertEquals(2, add.getParameterTypes().length);
		// Each biz entry refers back to the very contribution object it was read from.
		assertSame(contribution, add.getContributionMetaData());
	}

	@Test
	public void pageFlowMetaDataOfAContributionComesFromItsFlows() {
		assertArrayEquals(new String[] { "demo.shop.order" }, contribution.getPageFlowNames());
		IPageFlowActionMetaData submit = contribution.getPageFlowMetaData("demo.shop.order").getActionMetaData("submit");
		assertArrayEquals(new String[] { "orderId", "amount" }, submit.getParameterNames());
		assertArrayEquals(new String[] { "cancel", "submit" },
				contribution.getPageFlowMetaData("demo.shop.order").getActionNames());
	}
}
