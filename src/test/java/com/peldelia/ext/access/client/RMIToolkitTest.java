/*
 * Starts a RuntimeDefaultHost whose startup handler is the application-client listener, then calls
 * a public static method of this class through the caller that RMIToolkit obtains. The test checks
 * a normal result and a missing method. It also checks that stopping the host unpublishes the
 * caller, so a later lookup fails with NotBoundException. @After stops any host still running and
 * clears ServerContext, so the AdminPort property does not leak into other tests.
 */
package com.peldelia.ext.access.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.ServerContext;
import com.allavan.system.method.IPortableCaller;
import com.allavan.system.method.IPortableInput;
import com.peldelia.ext.access.client.startup.AppClientStartupRuntimeListener;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;

public class RMIToolkitTest {

	/**
	 * This is the remote target, called by class and method name. It must stay public and static
	 * for the caller to reach it; "ab" and 3 give "ab3".
	 */
	public static String greet(String name, int times) {
		return name + times;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RuntimeDefaultHost host;

	@After
	public void stop() {
		// The test stops the host itself and sets the field to null, so this guard keeps the host
		// from being stopped twice.
		if (host != null) {
			host.stop();
		}
		ServerContext.clear();
	}

	@Test
	public void callsAnApplicationMethodThroughThePublishedCaller() throws Throwable {
		File config = folder.newFolder("home", "config");
		// The only startup handler listed is AppClientStartupRuntimeListener, with order 90. The
		// test relies on it to publish the caller.
		FileUtils.writeStringToFile(new File(config, "handler-startup.xml"), "<handlers><handler id='c' handle-class='"
				+ AppClientStartupRuntimeListener.class.getName() + "' order='90'/></handlers>", StandardCharsets.UTF_8);
		// Binding port 0 makes the OS pick a free port. The socket is closed before the host
		// starts, so the host can bind that same port as AdminPort.
		try (ServerSocket free = new ServerSocket(0)) {
			ServerContext.getInstance().setProperty("AdminPort", String.valueOf(free.getLocalPort()));
		}
		host = new RuntimeDefaultHost(new File(folder.getRoot(), "home").getPath(), "rmiApp");
		host.start();

		IPortableCaller caller = RMIToolkit.createCaller();
		assertEquals("ab3", caller.call(new IPortableInput.DefaultImpl(getClass().getName(), "greet", new Object[] { "ab", 3 })).value());
		try {
			// A method name the class lacks surfaces at the caller as NoSuchMethodException
			// itself, not wrapped.
			caller.call(new IPortableInput.DefaultImpl(getClass().getName(), "missing", new Object[0]));
			fail();
		} catch (NoSuchMethodException expected) {
		}

		host.stop();
		// The host is cleared so that @After does not stop it a second time.
		host = null;
		try {
			// Once the host has stopped, the lookup behind createCaller finds nothing bound.
			RMIToolkit.createCaller();
			fail("unpublished on stop");
		} catch (java.rmi.NotBoundException expected) {
		}
	}
}
