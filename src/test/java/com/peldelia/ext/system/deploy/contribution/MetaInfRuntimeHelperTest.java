/*
 * Tests MetaInfRuntimeHelper copying META-INF configuration into META-INF.runtime entries of
 * contribution jars, either when a contribution's version changes or when a jar is exported. setUp
 * builds two jars in the repository folder for server s1 and application app. Version 1.0 has both
 * a main and a running c.eosinf, and 1.0.1 has only a patched main one. The jar helper from
 * ContributionOfflineDeployerMainTest takes the file, name, version, then entry-name/content
 * pairs.
 */
package com.peldelia.ext.system.deploy.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.application.mbean.ContributionModel;
import com.peldelia.ext.system.helper.ContributionOfflineDeployerMainTest;
import com.peldelia.system.impl.deploy.DeployInfoManager;

public class MetaInfRuntimeHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The server id "s1" is the repository/s1 segment in which the helper looks for jars.
	 */
	private final TargetEnv server = () -> "s1";

	private File repo;

	@Before
	public void setUp() throws Exception {
		System.setProperty("EOS_HOME", tmp.getRoot().getPath());
		repo = new File(tmp.getRoot(), "repository/s1/app/contributions/user");
		repo.mkdirs();
		ContributionOfflineDeployerMainTest.jar(new File(repo, "com.a_1.0.jar"), "com.a", "1.0", "META-INF/c.eosinf", "main",
				"META-INF.runtime/c.eosinf", "running");
		ContributionOfflineDeployerMainTest.jar(new File(repo, "com.a_1.0.1.jar"), "com.a", "1.0.1", "META-INF/c.eosinf", "patched");
	}

	@After
	public void tearDown() {
		System.clearProperty("EOS_HOME");
		DeployInfoManager.clearCache();
	}

	/**
	 * Returns an entry's text, or null when it is absent. The zip is closed in finally, so the jar
	 * can be rewritten by a later call.
	 */
	private static String entry(File jar, String name) throws Exception {
		ZipFile zip = new ZipFile(jar);
		try {
			ZipEntry entry = zip.getEntry(name);
			return entry == null ? null : IOUtils.toString(zip.getInputStream(entry), "UTF-8");
		} finally {
			zip.close();
		}
	}

	private static ContributionModel model(String version) {
		ContributionModel con = new ContributionModel("com.a");
		con.setCurrentVersion(version);
		return con;
	}

	@Test
	public void switchedVersionTakesItsOwnOrTheRunningConfig() throws Exception {
		File switched = new File(repo, "com.a_1.0.1.jar");
		// With false, the switched jar's runtime config is copied from its own META-INF, so both
		// entries read "patched".
		MetaInfRuntimeHelper.synchronizeWhenVersionChanged(server, "app", model("1.0"), "1.0.1", false);
		assertEquals("patched", entry(switched, "META-INF.runtime/c.eosinf"));
		assertEquals("patched", entry(switched, "META-INF/c.eosinf"));

		// Registering app with contribution 1.0 lets the next call find the running version in the
		// deploy records.
		ApplicationModel app = new ApplicationModel("app");
		app.addContribution(model("1.0"));
		DeployInfoManager.updateApplication(server, app);
		// With true, the switched jar takes 1.0's runtime config, "running", instead of its own.
		MetaInfRuntimeHelper.synchronizeWhenVersionChanged(server, "app", model("1.0"), "1.0.1", true);
		assertEquals("running", entry(switched, "META-INF.runtime/c.eosinf"));
		// The repository still holds the two jars, so no extra copies are left beside them.
		assertEquals(2, repo.list().length);
	}

	@Test
	public void exportAddsRuntimeConfigOnlyWhenMissing() throws Exception {
		// The exported jar has no runtime entries, so every META-INF entry, c.eosinf and
		// extra.xml, is expected copied under META-INF.runtime.
		File exported = ContributionOfflineDeployerMainTest.jar(tmp.newFile("out.jar"), "com.a", "1.0.2", "META-INF/c.eosinf", "own",
				"META-INF/extra.xml", "x");
		MetaInfRuntimeHelper.synchronizeWhenExported(server, "app", model("1.0.2"), exported.getPath());
		assertEquals("own", entry(exported, "META-INF.runtime/c.eosinf"));
		assertEquals("x", entry(exported, "META-INF.runtime/extra.xml"));

		File main = new File(repo, "com.a_1.0.jar");
		// Jar 1.0 already has a runtime c.eosinf, and after export it still reads "running".
		MetaInfRuntimeHelper.synchronizeWhenExported(server, "app", model("1.0"), main.getPath());
		assertEquals("running", entry(main, "META-INF.runtime/c.eosinf"));
		assertNull(entry(main, "META-INF.runtime/extra.xml"));
	}
}
