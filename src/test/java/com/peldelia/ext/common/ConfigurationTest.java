/*
 * Tests the configuration registries and the handlers driven by ConfigurationHelper. Contribution
 * configuration files are loaded, reloaded and removed through ContributionEosinfModelLoader.
 * Module handlers listed in a module-handler.xml are applied in dependency order, and the calls
 * they receive are recorded in the shared CALLS list. System configuration is registered under a
 * key and read through EnvironmentConfigHelper, including what that helper returns once nothing is
 * registered.
 */
package com.peldelia.ext.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;
import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.common.config.impl.ConfigurationHelper;
import com.peldelia.common.config.impl.ConfigurationRegister;
import com.peldelia.ext.common.config.EnvironmentConfigHelper;
import com.peldelia.ext.common.config.startup.ContributionEosinfModelLoader;
import com.peldelia.ext.common.config.startup.ModuleHandlerModelLoader;

public class ConfigurationTest {

	/**
	 * Shared between the handlers and the assertions; it is cleared before each sequence it
	 * checks.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	/** Records what the helper drives; the model is the module's Default/Value of each file. */
	public static class Handler extends AbstractConfigurationHandler<String> {

		public Handler(Configuration[] configs) {
			super(configs);
		}

		public String toModel(Module[] modules) {
			// The model is the first module's name followed by each module's value. For M in sys
			// and user this gives "M s u". The null middle configuration adds no module, since no
			// "null" appears in the recorded strings.
			StringBuilder model = new StringBuilder(modules[0].getName());
			for (Module module : modules) {
				model.append(' ').append(module.getConfigValue("Default", "Value"));
			}
			return model.toString();
		}

		/**
		 * Writing back is not needed in these tests, so it does nothing.
		 */
		public void toModule(String model, Module[] modules) {
		}

		public void toLoad(String model) {
			CALLS.add("load " + model);
		}

		public void toUnload() {
			// The simple class name lets the assertions tell the M handler ("Handler") from the N
			// handler ("OtherHandler").
			CALLS.add("unload " + getClass().getSimpleName());
		}
	}

	/**
	 * Needed only as a distinct class name for the handler of module N.
	 */
	public static class OtherHandler extends Handler {
		public OtherHandler(Configuration[] configs) {
			super(configs);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * FileUtils creates any missing parent folders, so nested META-INF paths can be written in one
	 * call.
	 */
	private File write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	private static String module(String name, String value) {
		return "<module name='" + name + "'><group name='Default'><configValue key='Value'>" + value
				+ "</configValue></group></module>";
	}

	@Test
	public void contributionConfigurationIsRegisteredReloadedAndUnregistered() throws Exception {
		File eosinf = write("c1/META-INF/contribution.eosinf", "<contribution>" + module("Sample", "one") + "</contribution>");
		// The contribution is named after its folder, "c1", and its configuration is looked up by
		// that name below.
		ContributionMetaData owner = Resources.contribution(new File(folder.getRoot(), "c1"));
		ContributionEosinfModelLoader loader = new ContributionEosinfModelLoader();

		loader.load(Resources.added(eosinf, owner));
		assertEquals("one", ConfigurationFactory.getContributionConfiguration("c1").getConfigValue("Sample", "Default", "Value"));
		write("c1/META-INF/contribution.eosinf", "<contribution>" + module("Sample", "two") + "</contribution>");
		// A modified event replaces the registered values with the file's new content.
		loader.load(Resources.modified(eosinf, owner));
		assertEquals("two", ConfigurationFactory.getContributionConfiguration("c1").getConfigValue("Sample", "Default", "Value"));
		loader.load(Resources.removed(eosinf, owner));
		assertNull(ConfigurationFactory.getContributionConfiguration("c1"));
	}

	@Test
	public void moduleHandlersApplyConfigurationsInDependencyOrder() throws Exception {
		Configuration sys = Configuration.initConfiguration(write("sys.xml", "<a>" + module("M", "s") + module("N", "n") + "</a>"));
		Configuration user = Configuration.initConfiguration(write("user.xml", "<a>" + module("M", "u") + "</a>"));
		// The null entry checks that a missing configuration is skipped.
		Configuration[] configs = { sys, null, user };
		// M depends on N. X has no module in any configuration, and no "load" line for X appears.
		File handlers = write("c2/META-INF/module-handler.xml", "<module-handlers>"
				+ "<module-handler module='M' class='" + Handler.class.getName() + "' depends='N'/>"
				+ "<module-handler module='N' class='" + OtherHandler.class.getName() + "'/>"
				+ "<module-handler module='X' class='" + Handler.class.getName() + "'/></module-handlers>");
		ContributionMetaData owner = Resources.contribution(new File(folder.getRoot(), "c2"));
		ModuleHandlerModelLoader loader = new ModuleHandlerModelLoader();
		CALLS.clear();

		// configuration first, handlers later (the start order), then handlers already there
		ConfigurationHelper.initLoad(configs, "app");
		loader.load(Resources.added(handlers, owner));
		assertEquals(Arrays.asList("load N n", "load M s u"), CALLS);
		// After reload and apply, each handler is unloaded, M before N, and then loaded again in
		// the order N, M.
		sys.reload();
		ConfigurationHelper.reloadAndApply(configs, "app");
		ConfigurationHelper.unLoad(configs, "app");
		assertEquals(Arrays.asList("load N n", "load M s u", "unload Handler", "unload OtherHandler", "load N n",
				"load M s u", "unload Handler", "unload OtherHandler"), CALLS);

		CALLS.clear();
		// Across this load, the removal of the handlers file and unLoad, exactly one unload per
		// handler is recorded.
		ConfigurationHelper.initLoad(configs, "app");
		loader.load(Resources.removed(handlers, owner));
		ConfigurationHelper.unLoad(configs, "app");
		assertEquals(Arrays.asList("load N n", "load M s u", "unload Handler", "unload OtherHandler"), CALLS);
	}

	@Test
	public void registeredKeysAndMissingValues() throws Exception {
		Configuration sys = Configuration.initConfiguration(write("sys.xml", "<a><module name='System'><group name='Default'>"
				+ "<configValue key='ThreadPoolCount'>8</configValue><configValue key='DateFormat'>yyyy</configValue>"
				+ "</group></module></a>"));
		// Registering under "APP:SYSTEM" is what makes this the system configuration that
		// EnvironmentConfigHelper reads.
		ConfigurationRegister.register("APP:SYSTEM", sys);
		assertEquals("yyyy", EnvironmentConfigHelper.getDateFormat());
		assertEquals(8, EnvironmentConfigHelper.getThreadPoolCount());
		// No DateTimeFormat key is configured, so the helper gives null.
		assertNull(EnvironmentConfigHelper.getDateTimeFormat());
		// A missing group or a missing module gives null, not an exception.
		assertNull(sys.getConfigValue("System", "Other", "DateFormat"));
		assertNull(sys.getConfigValue("Other", "Default", "DateFormat"));

		ConfigurationRegister.unRegisteSystemConfig();
		assertNull(ConfigurationFactory.getSystemConfiguration());
		assertNull(EnvironmentConfigHelper.getDateFormat());
		// With nothing registered, the date format is null and the thread pool count falls back to
		// 0.
		assertEquals(0, EnvironmentConfigHelper.getThreadPoolCount());
	}
}
