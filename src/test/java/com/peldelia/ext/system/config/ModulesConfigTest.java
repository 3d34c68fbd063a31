/*
 * Tests module configuration built from modules.xml files written into a temporary folder:
 * ModulesConfig reads a single file, and OptionsConfig merges the base folder with a sub-folder
 * and qualifies each name by the folder it came from. The helpers build module XML and write it
 * under the temporary root. The after-hook resets OptionsConfig's static state and the home
 * property, so each test reads only its own files.
 */
package com.peldelia.ext.system.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModulesConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// OptionsConfig.getInstance is static, so without this reset a later test could see
		// modules read from an earlier test's folder.
		OptionsConfig.clear();
		System.clearProperty("EOS_HOME");
	}

	/**
	 * The display name is the placeholder #[name.title], which is resolved from the i18n bundle
	 * next to the file; a null depends leaves out the depends element.
	 */
	private static String module(String name, String appType, boolean required, String depends) {
		return "<module><name>" + name + "</name><displayName>#[" + name + ".title]</displayName><appType>" + appType
				+ "</appType><required>" + required + "</required>" + (depends == null ? "" : "<depends>" + depends + "</depends>")
				+ "</module>";
	}

	private void write(String path, String... modules) throws Exception {
		FileUtils.writeStringToFile(new File(tmp.getRoot(), path),
				"<modules-config><modules>" + String.join("", modules) + "</modules></modules-config>", "UTF-8");
	}

	private static List<String> names(Module[] modules) {
		List<String> ret = new ArrayList<String>();
		for (Module md : modules) {
			ret.add(md.getUniqueName());
		}
		return ret;
	}

	@Test
	public void answersDependenciesBothWays() throws Exception {
		// These modules form the chain a -> b -> c, so dependency lookups must follow it more than
		// one step.
		write("base/ecd/modules.xml", module("a", "user", true, "b"), module("b", "both", false, "c"), module("c", "system", true, null));
		FileUtils.writeStringToFile(new File(tmp.getRoot(), "base/ecd/i18n/i18n_en.properties"), "a.title=Module A", "UTF-8");
		ModulesConfig config = ModulesConfig.newInstance(new File(tmp.getRoot(), "base/ecd/modules.xml").getPath(), Locale.ENGLISH);

		// The dependents of a are expected as the whole chain with the deepest first, c then b.
		assertArrayEquals(new String[] { "c", "b" }, config.getDependentModuleNames("a"));
		assertArrayEquals(new String[] { "a", "b" }, config.getDependedModuleNames("c"));
		// An unknown name yields an empty array, not null.
		assertEquals(0, config.getDependentModuleNames("x").length);
		assertEquals("Module A", config.findModule("a").getDisplayName());
		// b has no key in the bundle, so its display name falls back to the bare key b.title.
		assertEquals("b.title", config.findModule("b").getDisplayName());
		// Of the two required modules, a and c, the call with false is expected to return one.
		assertEquals(1, config.getRequiredModules(false).size());
		assertEquals("b", config.getOptionalModules(true).get(0).getName());
	}

	@Test
	public void optionsQualifyNamesAndFallBackToDefault() throws Exception {
		write("base/ecd/modules.xml", module("a", "both", true, "b"), module("b", "both", true, null));
		// x names a and b without a prefix and also EOS.b explicitly, so resolution has to choose
		// between the base and bpm copies of b.
		write("base/ecd/bpm/modules.xml", module("b", "user", false, null), module("x", "user", false, "a,b,EOS.b"));
		System.setProperty("EOS_HOME", tmp.getRoot().getPath());

		OptionsConfig options = OptionsConfig.getInstance(Locale.ENGLISH);
		// Unqualified "a" resolves to the base module EOS.a and "b" to the same-folder bpm.b.
		// EOS.a in turn brings in EOS.b, which gives the order [EOS.b, EOS.a, bpm.b].
		assertEquals("[EOS.b, EOS.a, bpm.b]", names(options.getDependentModules("bpm.x", false)).toString());
		// A bare "b" query resolves to the base module, whose dependents are EOS.a and bpm.x.
		assertEquals("[EOS.a, bpm.x]", names(options.getDependedModules("b", false)).toString());
		assertEquals(0, options.getDependentModules("bpm.x", true).length);
		assertEquals(2, options.getRequiredModules(false).size());
		assertEquals(0, options.getOptionalModules(true).size());

		// Emptying the returned option list must not change what a later getInstance reports,
		// which is still two options.
		options.getOptions().clear();
		assertEquals(2, OptionsConfig.getInstance(Locale.ENGLISH).getOptions().size());
	}
}
