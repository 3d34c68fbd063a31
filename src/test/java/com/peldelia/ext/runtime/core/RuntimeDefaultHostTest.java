/*
 * Checks that the standalone runtime host, started on a temporary home holding handler-startup.xml
 * and sys-config.xml, starts its runtime listeners in ascending order and stops them in reverse.
 * It also checks that the RuntimeMBean registered under the application name can stop the runtime
 * and start it again. The listener classes are created by the host from their configured class
 * names, so they record into the static CALLS list. startHost clears that list before each start,
 * and the @After method stops any host still held in the field.
 */
package com.peldelia.ext.runtime.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.system.management.ObjectNameFactory;

public class RuntimeDefaultHostTest {

	/**
	 * Static because the host creates its own listener instances and the test cannot reach them;
	 * every test that records here must clear it first, as startHost does.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	public static class First implements IRuntimeListener {
		public void start(RuntimeEvent event) {
			// Records the Runtime/Monitor/Interval value from sys-config.xml, so the expected
			// "start First 7" also proves the padded " 7" comes back trimmed.
			CALLS.add("start First " + event.getSystemConfiguration().getConfigValue("Runtime", "Monitor", "Interval"));
		}

		public void stop(RuntimeEvent event) {
			CALLS.add("stop First");
		}
	}

	public static class Second implements IRuntimeListener {
		public void start(RuntimeEvent event) {
			// No user-config.xml is written in this test, so the expected text records this as
			// "null".
			CALLS.add("start Second " + event.getUserConfiguration());
		}

		public void stop(RuntimeEvent event) {
			CALLS.add("stop Second");
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RuntimeDefaultHost host;

	private RuntimeDefaultHost startHost() throws Exception {
		File config = folder.newFolder("home", "config");
		// Two entries share id 'a'; the expected calls hold one start each of First and Second, so
		// the later First entry (order 10) replaces the earlier Second one, and First runs before
		// the Second with order 20.
		FileUtils.writeStringToFile(new File(config, "handler-startup.xml"), "<handlers>"
				+ "<handler id='b' handle-class='" + Second.class.getName() + "' order='20'/>"
				+ "<handler id='a' handle-class='" + Second.class.getName() + "'/>"
				+ "<handler id='a' handle-class='" + First.class.getName() + "' order='10'/>"
				+ "</handlers>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(config, "sys-config.xml"), "<application><module name='Runtime'>"
				+ "<group name='Monitor'><configValue key='Interval'> 7 </configValue></group></module></application>",
				StandardCharsets.UTF_8);
		CALLS.clear();
		// The host home is the "home" folder that newFolder created above; "testApp" is also the
		// application part of the MBean name looked up in the second test.
		host = new RuntimeDefaultHost(new File(folder.getRoot(), "home").getPath(), "testApp");
		host.start();
		return host;
	}

	@After
	public void stopHost() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void startsListenersInOrderAndStopsThemInReverse() throws Exception {
		// Stopped here and the field nulled so the @After method does not stop the host a second
		// time.
		startHost().stop();
		host = null;
		assertEquals(Arrays.asList("start First 7", "start Second null", "stop Second", "stop First"), CALLS);
		// After a stop, the shared listener registry must be empty again, or a later start would
		// run the listeners twice.
		assertEquals(0, com.peldelia.runtime.core.impl.IRuntimeListenerRegistry.INSTANCE.getRuntimeListeners().size());
	}

	@Test
	public void runtimeMBeanStopsAndStartsTheRuntime() throws Exception {
		startHost();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = ObjectNameFactory.buildObjectName("management", "testApp", "RuntimeMBean");
		// Null parameters and signature call the no-argument operations; CALLS is not cleared
		// between them, so it holds the first start, the stop and the second start in sequence.
		server.invoke(name, "stop", null, null);
		server.invoke(name, "start", null, null);
		assertEquals(Arrays.asList("start First 7", "start Second null", "stop Second", "stop First", "start First 7",
				"start Second null"), CALLS);
	}
}
