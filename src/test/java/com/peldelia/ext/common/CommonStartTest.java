/*
 * Copies the shipped config directory into a temporary home and starts the standalone host on it.
 * It then reads values that the startup registered: system configuration, thread pool count, i18n
 * messages, exception message templates, model loader suffixes, the logging contribution listener
 * and the trace log. After stop it checks that each lookup falls back: the configuration is null,
 * a message lookup gives back its key, and an exception message keeps its code with the raw
 * parameters.
 */
package com.peldelia.ext.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.common.config.ConfigurationFactory;
import com.peldelia.ext.common.config.EnvironmentConfigHelper;
import com.peldelia.ext.common.logging.startup.ContributionLoggingStartupRuntimeListener;
import com.peldelia.ext.common.schedule.ScheduleRuntimeException;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;
import com.peldelia.ext.system.i18n.ResourceBundleHelper;
import com.peldelia.runtime.resource.impl.registry.ContributionListenerRegistry;
import com.peldelia.runtime.resource.impl.registry.ModelLoaderRegistry;

/**
 * The shipped config directory started by the standalone host: application configuration,
 * application i18n resources, the trace log's appenders and the listed model loaders.
 */
public class CommonStartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RuntimeDefaultHost host;

	@After
	public void stopHost() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void shippedConfigIsRegisteredOnStartAndUnregisteredOnStop() throws Exception {
		File home = folder.newFolder("home");
		// The shipped directory is found by a path relative to the working directory, so the test
		// must run from the project root.
		FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/_srv/config"), new File(home, "config"));
		host = new RuntimeDefaultHost(home.getPath(), "testApp");
		host.start();

		assertEquals("yyyy-MM-dd", ConfigurationFactory.getSystemConfiguration().getConfigValue("System", "Default", "DateFormat"));
		// This count comes from the shipped configuration, not from a default.
		assertEquals(8, EnvironmentConfigHelper.getThreadPoolCount());
		assertEquals("Welcome to the application runtime.", ResourceBundleHelper.getMessage("message", "MSG_WELCOME"));
		// the registered exception messages, with the parameters put in
		assertEquals("[13106010] Adding the task t1 failed.", new ScheduleRuntimeException("13106010", new Object[] { "t1" }).getMessage());
		// Only the "eosinf" suffix is checked among the registered model loader suffixes.
		assertTrue(ModelLoaderRegistry.getInstance().getModelLoaderSuffix().contains("eosinf"));
		// The logging contribution listener must be the first global contribution listener.
		assertTrue(ContributionListenerRegistry.getInstance().getGlobalContributionListener().get(0)
				instanceof ContributionLoggingStartupRuntimeListener);
		// The trace log is written under the home passed to the host, in logs/trace.log.
		String log = FileUtils.readFileToString(new File(home, "logs/trace.log"), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("AppConfigStartupRuntimeListener started"));

		host.stop();
		// The field is cleared so that @After does not stop the host again.
		host = null;
		assertNull(ConfigurationFactory.getSystemConfiguration());
		// With the bundle unregistered, the lookup gives back the key itself.
		assertEquals("MSG_WELCOME", ResourceBundleHelper.getMessage("message", "MSG_WELCOME"));
		// Without the registered template, the message is the code in brackets followed by the
		// parameter alone.
		assertEquals("[13106010] t1", new ScheduleRuntimeException("13106010", new Object[] { "t1" }).getMessage());
	}
}
