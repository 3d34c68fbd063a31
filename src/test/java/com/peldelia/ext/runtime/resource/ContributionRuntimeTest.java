/*
 * Starts the standalone host with the resource startup listeners on a temporary server home
 * holding two user contributions, "app" requiring "base", and checks first loading, the file
 * monitor, lock files, deploy callbacks, metadata lookup, the management MBeans and the model
 * pool. Each contribution's modelloader.conf routes its matching files to TextLoader, and the
 * global handler-contribution.xml registers Listener. Both append to the shared EVENTS list, whose
 * order and counts the tests assert. start writes the configuration and contributions, clears
 * EVENTS and only then starts the host; @After stops it. With interval 0 the tests drive the
 * monitor by hand through monitorPass, and with interval 1 the monitor runs as a thread that
 * waitFor polls.
 */
package com.peldelia.ext.runtime.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.MetaDataHelper;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionEvent;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;
import com.peldelia.ext.runtime.metadata.ApplicationMetaData;
import com.peldelia.ext.runtime.metadata.ServerMetaData;
import com.peldelia.ext.runtime.resource.loader.AbstractModelLoader;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;
import com.peldelia.ext.runtime.resource.pool.IModelPool;
import com.peldelia.ext.system.deploy.contribution.ContributionLoaderManager;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;
import com.peldelia.runtime.resource.impl.FileModelResource;
import com.peldelia.runtime.resource.impl.monitor.ResourceMonitorRunnable;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;
import com.peldelia.runtime.resource.impl.registry.ModelLoaderRegistry;

/**
 * The contribution runtime started by the standalone host with its listeners, on a server home
 * with two user contributions: "app" requires "base".
 */
public class ContributionRuntimeTest {

	/**
	 * Synchronized because the monitor thread appends while the test thread reads it in waitFor.
	 */
	static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static class TextModel implements IModel {
		private IModelResource resource;
		private String text;

		public TextModel() {
		}

		TextModel(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		/**
		 * Called through the pool's reference proxy in the last test, to show that a call with an
		 * argument reaches the reloaded model.
		 */
		public char charAt(int index) {
			return text.charAt(index);
		}

		public IModelResource getResource() {
			return resource;
		}

		public void setResource(IModelResource resource) {
			this.resource = resource;
		}
	}

	/** Registered by the contributions' own modelloader.conf. */
	public static class TextLoader extends AbstractModelLoader {
		/**
		 * Records every added, modified and removed resource in the batch before the base class
		 * handles the collection, so the tests see the monitor's classification of each file.
		 */
		public void load(IResourceCollection resources) {
			for (IModelResource r : resources.addedModel()) {
				EVENTS.add("add " + r.getFileName());
			}
			for (IModelResource r : resources.modifiedModel()) {
				EVENTS.add("update " + r.getFileName());
			}
			for (IModelResource r : resources.removedModel()) {
				EVENTS.add("remove " + r.getFileName());
			}
			super.load(resources);
		}

		/**
		 * Every test file's text equals its own relative path, as written by contribution, so
		 * loading base's a.txt gives the text "a.txt"; an IOException is rethrown unchecked.
		 */
		public IModel doLoad(IModelResource resource) {
			EVENTS.add("doLoad " + resource.getFileName());
			try {
				return new TextModel(FileUtils.readFileToString(new File(resource.getPath()), StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Registered by the global handler-contribution.xml. */
	public static class Listener implements IContributionListener {
		public void load(IContributionEvent event) {
			EVENTS.add("load " + event.getContributionMetaData().getName());
		}

		public void loadFinished(IContributionEvent event) {
			EVENTS.add("loadFinished " + event.getContributionMetaData().getName());
		}

		public void unLoad(IContributionEvent event) {
			EVENTS.add("unLoad " + event.getContributionMetaData().getName());
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RuntimeDefaultHost host;

	private File user;

	private File write(String path, String text) throws Exception {
		File file = new File(user, path);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Writes a contribution directory with a manifest naming it and, when required is not null, a
	 * Require-Bundle header. Its modelloader.conf maps an exact suffix "txt", a name suffix
	 * "cfg.xml" and a wildcard "r-*.rule" to TextLoader.
	 */
	private File contribution(String name, String required, String... files) throws Exception {
		write(name + "/META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-SymbolicName: " + name + "\n"
				+ (required == null ? "" : "Require-Bundle: " + required + "\n"));
		write(name + "/META-INF/modelloader.conf", "txt:loader=" + TextLoader.class.getName()
				+ "\ncfg.xml:loader=" + TextLoader.class.getName() + "\nr-*.rule:loader=" + TextLoader.class.getName() + "\n");
		for (String file : files) {
			write(name + "/" + file, file);
		}
		return new File(user, name);
	}

	/**
	 * Interval 0 leaves the monitor to monitorPass, and 1 lets its thread run; loading is lazy,
	 * and the Exclude pattern "*.bak|CVS" names a suffix and a folder.
	 */
	private void start(int interval) throws Exception {
		File home = folder.newFolder("home");
		File config = new File(home, "config");
		// Each listener is written with an order equal to its index, so they start in this listed
		// sequence.
		String[] listeners = { "ResourceConfigLoader", "ModelLoaderRegister", "ContributionListenerRegister",
				"ResourceLoader", "ResourceMonitor", "ContributionDeploy", "ThreadManager" };
		StringBuilder handlers = new StringBuilder("<handlers>");
		for (int i = 0; i < listeners.length; i++) {
			handlers.append("<handler id='" + i + "' order='" + i + "' handle-class='com.peldelia.ext.runtime.resource.startup."
					+ listeners[i] + "StartUpListener'/>");
		}
		FileUtils.writeStringToFile(new File(config, "handler-startup.xml"), handlers + "</handlers>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(config, "handler-contribution.xml"), "<handlers><handler id='l' handle-class='"
				+ Listener.class.getName() + "'/></handlers>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(config, "sys-config.xml"), "<application><module name='Runtime'>"
				+ "<group name='Loading'><configValue key='Lazy'>true</configValue></group><group name='Monitor'>"
				+ "<configValue key='Interval'>" + interval + "</configValue><configValue key='Exclude'>*.bak|CVS</configValue>"
				+ "</group></module></application>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(config, "user-config.xml"), "<application/>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(config, "user-local-config.xml"), "<application/>", StandardCharsets.UTF_8);
		// Contributions live under work/user in the home, the directory that the monitor passes
		// scan.
		user = new File(home, "work/user");
		// app's CVS/c.txt and d.txt.bak are there to be skipped by the Exclude pattern, leaving
		// only b.txt.
		contribution("app", "base", "b.txt", "CVS/c.txt", "d.txt.bak");
		// other.dat matches no loader pattern, so no loader event is expected for it.
		contribution("base", null, "a.txt", "x.cfg.xml", "r-1.rule", "other.dat");
		// A lock left over before startup; the first test expects base to load anyway.
		write("base/.lock", "0");
		// Cleared after the files are written and before start, so only events raised by the
		// runtime are counted.
		EVENTS.clear();
		host = new RuntimeDefaultHost(home.getPath(), "testApp");
		host.start();
	}

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	/** A monitor pass, as the monitor thread makes it (one pass when the interval is 0). */
	private void monitorPass() {
		// Runs one scan of the user directory on the test thread, so events are already recorded
		// when it returns.
		new ResourceMonitorRunnable(user).run();
	}

	private void waitFor(String event) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, then asserts with the whole list in
		// the failure message.
		for (int i = 0; i < 100 && !EVENTS.contains(event); i++) {
			Thread.sleep(100);
		}
		assertTrue(event + " in " + EVENTS, EVENTS.contains(event));
	}

	private static List<String> names(ContributionMetaData[] metaDatas) {
		List<String> names = new ArrayList<String>();
		for (ContributionMetaData metaData : metaDatas) {
			names.add(metaData.getName());
		}
		// Sorted so assertions do not depend on the order of the metadata array.
		Collections.sort(names);
		return names;
	}

	@Test
	public void firstLoadSortsContributionsAndHandsResourcesToTheirLoaders() throws Exception {
		start(0);
		assertEquals("*.bak|CVS", RuntimeHelper.getExcludedFile());
		assertTrue(RuntimeHelper.getLoadingMode());
		// the class path's modelloader.conf, as well as the contributions' own
		assertTrue(ModelLoaderRegistry.getInstance().getModelLoaderSuffix().containsAll(Arrays.asList("MANIFEST.MF", "txt")));
		// base's stale lock is dropped on the first scan; base is loaded before app, which requires it
		assertEquals(Arrays.asList("load base", "load app"), EVENTS.subList(0, 2));
		// base reports loadFinished only after its files have reached the loader.
		assertTrue(EVENTS.indexOf("loadFinished base") > EVENTS.indexOf("add a.txt"));
		// exact suffix, name suffix and wildcard; excluded folder and suffix, and unmatched files skipped
		List<String> added = new ArrayList<String>();
		for (String event : EVENTS) {
			if (event.startsWith("add ")) {
				added.add(event);
			}
		}
		// Sorted because the order in which loaders receive files is not asserted.
		Collections.sort(added);
		assertEquals(Arrays.asList("add a.txt", "add b.txt", "add r-1.rule", "add x.cfg.xml"), added);
		// Stopped here and the field nulled so the @After method skips it; the stop must unload
		// both contributions and leave no loaded metadata.
		host.stop();
		host = null;
		assertTrue(EVENTS.containsAll(Arrays.asList("unLoad app", "unLoad base")));
		assertEquals(0, ContributionMetaDataManager.getLoadedContributions().length);
		// a file URL keeps a space percent-encoded
		assertTrue(new FileModelResource(folder.newFile("a b.txt").toURI().toURL()).exists());
	}

	@Test
	public void monitorReloadsChangedFilesAndContributions() throws Exception {
		// Interval 1 runs the monitor thread, so each change below is awaited with waitFor instead
		// of a manual pass.
		start(1);
		// a URI looked up and found nowhere is looked up again once the file is added
		assertEquals(0, ContributionMetaDataManager.getContributionMetaByModel("new.txt").length);
		File added = write("base/new.txt", "1");
		waitFor("add new.txt");
		assertEquals(Arrays.asList("base"), names(ContributionMetaDataManager.getContributionMetaByModel("new.txt")));
		// Moves the modification time 5 seconds forward so it differs from the time recorded when
		// the file was added, even on coarse file-system clocks.
		added.setLastModified(added.lastModified() + 5000);
		waitFor("update new.txt");
		added.delete();
		waitFor("remove new.txt");
		// A new directory under user is picked up as a new contribution while the host runs.
		contribution("second", null, "s.txt");
		waitFor("load second");
		// Deleting the whole directory must both unload the contribution and report its file as
		// removed.
		FileUtils.deleteDirectory(new File(user, "second"));
		waitFor("unLoad second");
		waitFor("remove s.txt");
		// a pause asked for again while the monitor is paused is granted at once
		try {
			assertTrue(ResourceMonitorRunnable.suspend());
			// Gives the monitor thread time to reach the pause before the second request.
			Thread.sleep(1500);
			assertTrue(ResourceMonitorRunnable.suspend());
		} finally {
			// Resumed in finally so a failed assertion does not leave the monitor paused while the
			// host stops.
			ResourceMonitorRunnable.resume();
		}
	}

	@Test
	public void lockedContributionWaitsForItsLockToGo() throws Exception {
		start(0);
		contribution("locked", null, "l.txt");
		// The lock is written after the files, so the first pass sees a complete contribution that
		// is still locked.
		write("locked/.lock", "0");
		monitorPass();
		assertFalse(EVENTS.contains("load locked"));
		new File(user, "locked/.lock").delete();
		monitorPass();
		assertTrue(EVENTS.contains("load locked"));
	}

	@Test
	public void deployCallbacksLoadOnceAndUnload() throws Exception {
		start(0);
		File third = contribution("third", null, "t.txt");
		// Declares module M, which the contribution configuration must expose after the deploy
		// event and drop after the unload.
		write("third/META-INF/contribution.eosinf", "<contribution><module name='M'/></contribution>");
		// The scanner is stopped around the deploy event, and the later monitor pass must not load
		// third again, hence the counts of exactly 1.
		ContributionLoaderManager.stopScanner("testApp");
		ContributionLoaderManager.fireLoadNewContributionEvent("testApp", Arrays.asList(third.getPath()));
		ContributionLoaderManager.startScanner("testApp");
		monitorPass();
		assertEquals(1, Collections.frequency(EVENTS, "load third"));
		assertEquals(1, Collections.frequency(EVENTS, "add t.txt"));
		assertNotNull(ConfigurationFactory.getContributionConfiguration("third").getModule("M"));
		ContributionLoaderManager.fireUnloadContributionEvent("testApp", Arrays.asList(third.getPath()));
		assertTrue(EVENTS.contains("unLoad third"));
		assertTrue(EVENTS.contains("remove t.txt"));
		// the loaders of its files unload before its metadata goes
		assertNull(ConfigurationFactory.getContributionConfiguration("third"));
	}

	@Test
	public void metadataLookupFollowsRequireBundle() throws Exception {
		start(0);
		// app's Require-Bundle gives base as imported, and the reverse lookup from base gives app.
		assertEquals(Arrays.asList("base"), names(ContributionMetaDataManager.getContributionImported("app")));
		assertEquals(Arrays.asList("app"), names(ContributionMetaDataManager.getContributionExportTo("base")));
		assertEquals("app", ContributionMetaDataManager.getContributionMetaByLocation(new File(user, "app/b.txt").getPath()).getName());
		// a Require-Bundle cycle ends, and each requirer is listed once
		ContributionMetaData cyclic = new ContributionMetaData();
		cyclic.setName("cyclic");
		cyclic.setRequired("app");
		// base now requires cyclic, which requires app, which requires base, so the walk meets
		// base again. The assertion expects it to stop and to list app, base and cyclic once each.
		ContributionMetaDataRegistry.getInstance().getContributionMetaData(new File(user, "base").getPath()).setRequired("cyclic");
		ContributionMetaDataRegistry.getInstance().registerContributionMetaData(new File(user, "cyclic").getPath(), cyclic);
		assertEquals(Arrays.asList("app", "base", "cyclic"), names(ContributionMetaDataManager.getContributionExportTo("base")));
	}

	@Test
	public void reloadMBeansUnloadLoadAndRefresh() throws Exception {
		start(0);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName load = ObjectNameFactory.buildObjectName("management", "testApp", "ResourceLoadMBean");
		// The signature names the String parameter type, which JMX needs to choose the operation.
		server.invoke(load, "unloadContribution", new Object[] { "app" }, new String[] { String.class.getName() });
		assertTrue(EVENTS.contains("unLoad app"));
		server.invoke(load, "loadContribution", new Object[] { "app" }, new String[] { String.class.getName() });
		// Loading again after the unload adds a second "load app", so the count is 2.
		assertEquals(2, Collections.frequency(EVENTS, "load app"));
		ObjectName update = ObjectNameFactory.buildObjectName("management", "testApp", "ResourceUpdateMBean");
		// The String[] is wrapped in an Object[] so it arrives as one argument, matching the
		// signature's array class name.
		server.invoke(update, "refreshContribution", new Object[] { new String[] { "app" } }, new String[] { String[].class.getName() });
		assertTrue(EVENTS.contains("update b.txt"));
		ObjectName meta = ObjectNameFactory.buildObjectName("management", "testApp", "ContributionMetaDataManagerMBean");
		assertEquals(Arrays.asList("app", "base"), Arrays.asList((String[]) sorted((String[]) server.getAttribute(meta, "LoadedContributionNames"))));
	}

	/**
	 * Sorts in place and returns the same array, for use inside an assertion.
	 */
	private static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}

	@Test
	public void applicationMetaDataListsTheContributions() throws Exception {
		start(0);
		List<String> names = new ArrayList<String>();
		// With null application metadata the call is expected to return the host's own
		// contributions.
		for (IContributionMetaData metaData : MetaDataHelper.getContributionMetaDatas(null)) {
			names.add(metaData.getName());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("app", "base"), names);
	}

	@Test
	public void applicationMetaDataAnswersOverJmx() throws Exception {
		start(0);
		final InetAddress loopback = InetAddress.getLoopbackAddress();
		// Every server socket of this registry and connector binds to the loopback address only.
		RMIServerSocketFactory sockets = port -> new ServerSocket(port, 0, loopback);
		int port;
		// Opens and closes a socket on port 0 to learn a free port for the registry.
		try (ServerSocket free = sockets.createServerSocket(0)) {
			port = free.getLocalPort();
		}
		// setProperty returns the earlier value, which the finally block restores or clears.
		String hostname = System.setProperty("java.rmi.server.hostname", loopback.getHostAddress());
		// Null is passed for the client socket factory; the server factory keeps the registry on
		// loopback.
		Registry registry = LocateRegistry.createRegistry(port, null, sockets);
		JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(
				JmxServiceUrlHelper.buildServiceUrl("rmi", loopback.getHostAddress(), port, null),
				Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets),
				ManagementFactory.getPlatformMBeanServer());
		connector.start();
		try {
			// The server metadata points at the connector's address and port as its admin port, so
			// the lookup below goes over JMX to this same VM.
			ServerMetaData server = new ServerMetaData();
			server.setIp(loopback.getHostAddress());
			server.setAdminPort(port);
			ApplicationMetaData application = new ApplicationMetaData();
			application.setName("testApp");
			application.setServerMetaData(server);
			List<String> names = new ArrayList<String>();
			for (IContributionMetaData metaData : MetaDataHelper.getContributionMetaDatas(application)) {
				names.add(metaData.getName());
			}
			Collections.sort(names);
			assertEquals(Arrays.asList("app", "base"), names);
		} finally {
			connector.stop();
			// The registry is unexported with force so its port is freed even if calls are still
			// in progress.
			UnicastRemoteObject.unexportObject(registry, true);
			if (hostname == null) {
				System.clearProperty("java.rmi.server.hostname");
			} else {
				System.setProperty("java.rmi.server.hostname", hostname);
			}
		}
	}

	@Test
	public void poolLoadsLazilyAndProxiesFetchTheCurrentModel() throws Exception {
		start(0);
		// Lazy loading means no model is built at startup.
		assertFalse(EVENTS.contains("doLoad a.txt"));
		assertEquals("a.txt", IModelPool.INSTANCE.get(TextModel.class, "base", "a.txt").getText());
		IModelPool.INSTANCE.get(TextModel.class, "a.txt");
		// Once by contribution and URI, then by URI alone, yet doLoad ran once, so the second get
		// reused the pooled model.
		assertEquals(1, Collections.frequency(EVENTS, "doLoad a.txt"));
		// The reference is taken before the change; after the file is rewritten and a pass runs,
		// it must answer from the reloaded model, whose second character of "changed" is 'h'.
		TextModel proxy = IModelPool.INSTANCE.getReference(TextModel.class, "base", "a.txt");
		File a = write("base/a.txt", "changed");
		a.setLastModified(a.lastModified() + 5000);
		monitorPass();
		assertEquals("changed", proxy.getText());
		assertEquals('h', proxy.charAt(1));
	}
}
