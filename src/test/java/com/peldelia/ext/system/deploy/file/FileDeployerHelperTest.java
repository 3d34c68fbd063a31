/*
 * Tests FileDeployerHelper.deploy: first its argument checks, then copying contributions into
 * working/app/work/user. A second deploy, with an admin port set and an eos.lock file present, is
 * expected to send a hot-update event over RMI. A loopback RMI registry binds a recording
 * DeployService, and EVENTS collects the events it receives.
 */
package com.peldelia.ext.system.deploy.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import javax.naming.OperationNotSupportedException;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.ServerContext;
import com.peldelia.system.impl.deploy.file.HotUpdateEvent;
import com.peldelia.system.impl.rmi.IDeployRMIService;

public class FileDeployerHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This list is static because the RMI runtime calls the exported service, and the test reads
	 * the events afterwards.
	 */
	static final List<HotUpdateEvent> EVENTS = new ArrayList<HotUpdateEvent>();

	public static class DeployService implements IDeployRMIService {
		public void hotUpdate(HotUpdateEvent event) {
			EVENTS.add(event);
		}

		public long getCurrentTime() {
			return 0;
		}
	}

	@After
	public void tearDown() {
		System.clearProperty("EOS_HOME");
		ServerContext.clear();
	}

	/**
	 * newFolder("prj") fails if the folder already exists, so each test calls this only once.
	 */
	private ProjectDeployConfig config(String app) throws Exception {
		ProjectDeployConfig config = new ProjectDeployConfig();
		config.setEosHome(tmp.getRoot().getPath());
		config.setAppName(app);
		config.setProjectDir(tmp.newFolder("prj"));
		return config;
	}

	/**
	 * deploy with a null action must throw exactly this class with exactly this message.
	 */
	private void expect(ProjectDeployConfig config, Class<?> type, String message) throws Exception {
		try {
			FileDeployerHelper.deploy(config, null);
			fail();
		} catch (Exception e) {
			assertEquals(type, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void refusesMissingArgumentsAndRemoteDeploy() throws Exception {
		// The checks run in this order: app name, project dir, remote port when a remote IP is
		// set, then refusal of remote deploy.
		ProjectDeployConfig config = config(null);
		expect(config, IllegalArgumentException.class, "appName in ProjectDeployConfig not specified");
		config.setAppName("app");
		config.setProjectDir(null);
		expect(config, IllegalArgumentException.class, "projectDir in ProjectDeployConfig not specified");
		config.setRemoteIP("127.0.0.1");
		expect(config, IllegalArgumentException.class, "Remote admin port in ProjectDeployConfig not specified.");
		config.setRemotePort(6200);
		expect(config, OperationNotSupportedException.class, "Remote Deploying files not supported in this version");
	}

	@Test
	public void deploysFilesAndSendsFilteredHotUpdate() throws Exception {
		ProjectDeployConfig config = config("app");
		File small = new File(config.getProjectDir(), "small");
		FileUtils.writeStringToFile(new File(small, "META-INF/a.xml"), "a", "UTF-8");
		File big = new File(config.getProjectDir(), "big");
		// big gets eleven files. In the expected event, big is listed as a whole updated
		// contribution, while small's single file is listed on its own.
		for (int i = 0; i < 11; i++) {
			FileUtils.writeStringToFile(new File(big, "f" + i + ".xml"), "b", "UTF-8");
		}
		// Backslashes become '/' because the event paths are compared against strings built with
		// '/'.
		String work = new File(tmp.getRoot(), "working/app/work/user").getAbsolutePath().replace('\\', '/');
		// small and big already exist in the work folder, so they count as updated, while fresh
		// does not and counts as new.
		new File(work, "small").mkdirs();
		new File(work, "big").mkdirs();
		IFileDeployAction action = deployer -> {
			deployer.deployContribution(new ContributionDeployConfig("small", small, false), null);
			deployer.deployContribution(new ContributionDeployConfig("big", big, false), null);
			deployer.deployContribution(new ContributionDeployConfig("fresh", small, false), null);
		};

		// No admin port or lock file is present yet, so this deploy copies files and sends no
		// event.
		FileDeployerHelper.deploy(config, action);
		assertEquals("a", FileUtils.readFileToString(new File(work, "fresh/META-INF/a.xml"), "UTF-8"));
		assertTrue(EVENTS.isEmpty());

		int port;
		// Binding port 0 asks the system for a free loopback port, which is closed and then reused
		// for the registry.
		ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		port = probe.getLocalPort();
		probe.close();
		Registry registry = LocateRegistry.createRegistry(port, null, p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress()));
		DeployService service = new DeployService();
		registry.bind("DeployService", UnicastRemoteObject.exportObject(service, 0, null,
				p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress())));
		try {
			ServerContext.getInstance().setProperty("AdminPort", String.valueOf(port));
			// With the admin port set and eos.lock present, the second deploy sends the event to
			// the registry.
			new File(tmp.getRoot(), "eos.lock").createNewFile();
			// fresh is deleted so that it counts as a new contribution again on the second deploy.
			FileUtils.deleteDirectory(new File(work, "fresh"));
			FileDeployerHelper.deploy(config, action);
		} finally {
			// Both objects are unexported in finally so the port is released even when deploy
			// throws.
			UnicastRemoteObject.unexportObject(service, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
		HotUpdateEvent event = EVENTS.get(0);
		assertEquals("app", event.getAppName());
		// Only big appears as updated, because small's change is reported as its single file
		// a.xml.
		assertEquals("[" + work + "/big]", event.getUpdatedContributions().toString());
		assertEquals("[" + work + "/fresh]", event.getNewContributions().toString());
		assertEquals("[" + work + "/small/META-INF/a.xml]", event.getUpdatedFiles().toString());
	}
}
