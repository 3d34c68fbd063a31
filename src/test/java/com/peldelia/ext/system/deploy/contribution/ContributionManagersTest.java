/*
 * Tests three static per-application registries. ContributionLoaderManager forwards contribution
 * events to a registered loader and scanner. ContributionResourceDeployerManager hands each
 * deployer its option folder. DeployMsgsManager collects copy messages by category. The recorders
 * append to the static CALLS list, and each test that reads it clears it first.
 */
package com.peldelia.ext.system.deploy.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.application.mbean.ContributionOprStatusModel;

public class ContributionManagersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The list is static and shared by every test here, so tests must clear it before recording.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	/**
	 * Implementing both interfaces lets one object be registered as both the loader and the
	 * scanner for "app".
	 */
	static class Loader implements IContributionLoader, IContributionScanner {
		public void loadNewContributions(List<String> folders) {
			CALLS.add("new " + folders);
		}

		public void loadUpdatedContributions(List<String> folders) {
			CALLS.add("updated " + folders);
		}

		public void unloadContributions(List<String> folders) {
			CALLS.add("unload " + folders);
		}

		public void loadResources(List<String> paths) {
			CALLS.add("resources " + paths);
		}

		public void unloadResources(List<String> paths) {
			CALLS.add("unresources " + paths);
		}

		public void start() {
			CALLS.add("start");
		}

		public void stop() {
			CALLS.add("stop");
		}
	}

	public static class WebDeployer implements IContributionResourceDeployer {
		public String getOptionName() {
			return "web";
		}

		public ContributionOprStatusModel deploy(ContributionDeployArg arg, ContributionDeployEvent event) {
			// The entry records the event type, the contribution name, and the option folder's
			// name, or null when no folder is given.
			CALLS.add(event.getType() + " " + arg.getName() + " " + (arg.getOptionDir() == null ? null : new File(arg.getOptionDir()).getName()));
			// A negative event type makes the returned status carry an exception; other types
			// return none.
			return new ContributionOprStatusModel(arg.getName(), event.getType() < 0 ? new IllegalStateException("x") : null);
		}
	}

	@Test
	public void handsContributionsToTheRegisteredLoaderAndScanner() {
		CALLS.clear();
		Loader loader = new Loader();
		ContributionLoaderManager.registerContributionLoader("app", loader);
		ContributionLoaderManager.registerContributionScanner("app", loader);
		// Stopping before any event shows that scanner calls are forwarded in call order, so
		// "stop" comes first in the trace.
		ContributionLoaderManager.stopScanner("app");
		ContributionLoaderManager.fireLoadNewContributionEvent("app", Arrays.asList("/w/a"));
		ContributionLoaderManager.fireLoadUpdatedContributionEvent("app", Arrays.asList("/w/b"));
		ContributionLoaderManager.fireUnloadContributionEvent("app", Arrays.asList("/w/c"));
		ContributionLoaderManager.fireLoadResourcesEvent("app", Arrays.asList("/w/a/x.xml"));
		ContributionLoaderManager.fireUnloadResourcesEvent("app", Arrays.asList("/w/a/y.xml"));
		// No loader is registered for "other", so this call records nothing and is expected not to
		// throw.
		ContributionLoaderManager.fireLoadNewContributionEvent("other", Arrays.asList("/w/d"));
		ContributionLoaderManager.startScanner("app");
		// Once both are unregistered, the later event and stop for "app" record nothing, so the
		// trace ends with "start".
		ContributionLoaderManager.unregisterContributionLoader("app");
		ContributionLoaderManager.unregisterContributionScanner("app");
		ContributionLoaderManager.fireLoadNewContributionEvent("app", Arrays.asList("/w/e"));
		ContributionLoaderManager.stopScanner("app");
		assertEquals("[stop, new [/w/a], updated [/w/b], unload [/w/c], resources [/w/a/x.xml], unresources [/w/a/y.xml], start]",
				CALLS.toString());
	}

	@Test
	public void resourceDeployersGetTheirOptionFolder() throws Exception {
		CALLS.clear();
		File root = tmp.newFolder("res");
		new File(root, "WEB").mkdir();
		ContributionModel con = new ContributionModel("com.a");
		ContributionResourceDeployerManager.registerDeployer("app", new WebDeployer());
		// root contains WEB, so the "web" deployer gets that folder; this is the "1 com.a WEB"
		// entry.
		ContributionResourceDeployerManager.deployContribution("app", con, "/w/com.a", root);
		// This folder has no WEB child, and the deployer is still called, with a null option
		// folder.
		ContributionResourceDeployerManager.deployContribution("app", con, "/w/com.a", new File(root, "none"));
		// Removal calls the deployer with type -1 and no option folder.
		ContributionResourceDeployerManager.removeContribution("app", con, "/w/com.a");
		// Deployers are unregistered by their class name, so the next deploy call reaches no
		// deployer.
		ContributionResourceDeployerManager.unregisterDeployer("app", WebDeployer.class.getName());
		ContributionResourceDeployerManager.deployContribution("app", con, "/w/com.a", root);
		assertEquals("[1 com.a WEB, 1 com.a null, -1 com.a null]", CALLS.toString());
		assertTrue(ContributionResourceDeployerManager.listDeployer("app").isEmpty());
	}

	@Test
	public void deployMessagesAreKeptPerThreadAndCategory() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "WEB-INF/classes/a").mkdirs();
		new File(src, "WEB-INF/classes/a/B.class").createNewFile();
		new File(src, "index.jsp").createNewFile();
		// A class under WEB-INF/classes is expected under "$ear" and "class". Its key is the path
		// relative to classes with a leading separator, for example sep+"a"+sep+"B.class".
		DeployMsgsManager.addDeployWarDirectoryMsg(src.getPath(), null, null, "/war");
		// The "*.jsp" filter files index.jsp under "$domain" and "web", keyed by its path relative
		// to the source.
		DeployMsgsManager.addDeployDirectoryMsg(null, src.getPath(), new String[] { "*.jsp" }, null, "/dest");
		Map<String, Map<String, Map<String, String>>> msgs = DeployMsgsManager.getAndDeleteMsgs().getMsgs();
		// Keys are built with the platform separator, so the expected keys use it too.
		String sep = File.separator;
		assertEquals(" copy to [127.0.0.1] -- '" + new File("/war/WEB-INF/classes/a/B.class").getAbsolutePath() + "'",
				msgs.get("$ear").get("class").get(sep + "a" + sep + "B.class"));
		assertEquals(" copy to [127.0.0.1] -- '" + new File("/dest/index.jsp").getAbsolutePath() + "'",
				msgs.get("$domain").get("web").get(sep + "index.jsp"));
		// getAndDeleteMsgs empties the store, so a second call finds no "$ear" messages.
		assertNull(DeployMsgsManager.getAndDeleteMsgs().getMsgs().get("$ear"));
	}
}
