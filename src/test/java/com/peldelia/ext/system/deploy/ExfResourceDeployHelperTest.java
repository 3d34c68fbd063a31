/*
 * Tests ExfResourceDeployHelper running the deployers registered for an application, and
 * ApplicationHelper updating status in embedded mode. Each test deployer is a recorder that
 * appends to calls and can be set to fail. The after-hook removes the deployers, clears the
 * deploy-info cache, and resets EmbeddedSystemCache, including its private initFlag, so
 * initOnlyOnce takes effect again in a later test.
 */
package com.peldelia.ext.system.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.deploy.ExfResourceDeployContext;
import com.allavan.system.deploy.ExfResourceDeployResult;
import com.allavan.system.deploy.ExfResourceDeployerMananger;
import com.allavan.system.deploy.IExfResourceDeployer;
import com.peldelia.ext.system.embedded.EmbeddedConfig;
import com.peldelia.ext.system.embedded.EmbeddedSystemCache;
import com.peldelia.ext.system.helper.ApplicationHelper;
import com.peldelia.system.impl.deploy.DeployInfoManager;

public class ExfResourceDeployHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit creates a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<String> calls = new ArrayList<String>();

	@After
	public void clear() throws Exception {
		ExfResourceDeployerMananger.clearAllDeployers("shop");
		DeployInfoManager.clearCache();
		// clear() alone does not reset initFlag, so reflection sets it back to false; otherwise
		// initOnlyOnce would do nothing in a later test.
		Field initFlag = EmbeddedSystemCache.class.getDeclaredField("initFlag");
		initFlag.setAccessible(true);
		initFlag.set(null, false);
		EmbeddedSystemCache.clear();
	}

	/**
	 * A null failure means the deployer succeeds. Otherwise the result is marked failed and
	 * carries the given exception.
	 */
	private IExfResourceDeployer deployer(final String option, final RuntimeException failure) {
		return new IExfResourceDeployer() {
			public String getOptionName() {
				return option;
			}

			public ExfResourceDeployResult deploy(ExfResourceDeployContext context) {
				// The entry records the option name, the name of the option directory handed over,
				// and the war directory's name.
				calls.add(option + ":" + context.getOptionDir().getName() + ":" + context.getWarDir().getName());
				ExfResourceDeployResult result = new ExfResourceDeployResult(failure == null);
				if (failure != null) {
					result.getExceptions().add(failure);
				}
				return result;
			}

			// Rollback is recorded as well, and the expected trace has no rollback entry.
			public void rollback(ExfResourceDeployContext context) {
				calls.add("rollback " + option);
			}
		};
	}

	@Test
	public void eachDeployerTakesItsOptionDirectoryAndAFailureStopsTheRest() throws Throwable {
		File root = folder.newFolder("resources");
		new File(root, "WEB").mkdir();
		new File(root, "bpm").mkdir();
		File war = folder.newFolder("war");
		RuntimeException broken = new RuntimeException("broken");
		ExfResourceDeployerMananger.registerDeployer("shop", deployer("web", null));
		// There is no report folder under root, and the trace has no report entry, so a deployer
		// without a matching directory is not called.
		ExfResourceDeployerMananger.registerDeployer("shop", deployer("report", null));
		ExfResourceDeployerMananger.registerDeployer("shop", deployer("bpm", broken));
		// web is registered twice, but the trace has one web call.
		ExfResourceDeployerMananger.registerDeployer("shop", deployer("web", null));
		try {
			// The bpm deployer's exception is expected back as the same object, and nothing runs
			// after it.
			ExfResourceDeployHelper.depoy("shop", war, root, new File[0]);
			fail();
		} catch (RuntimeException e) {
			assertSame(broken, e);
		}
		// web was handed the directory WEB, so the option name matched a directory whose case
		// differs.
		assertEquals("[web:WEB:war, bpm:bpm:war]", calls.toString());
	}

	@Test
	public void applicationStatusIsKeptInTheLocalRuntimeRecord() {
		// an embedded server keeps only the local record
		EmbeddedSystemCache.initOnlyOnce(true, new EmbeddedConfig());
		// The application must be in the runtime records before its status can be updated there.
		DeployInfoManager.updateRuntimeServerApplication(new ApplicationModel("shop"));
		ApplicationHelper.updateAppStatus("shop", true);
		assertTrue(DeployInfoManager.getRuntimeServerApplications(false).get(0).isStarted());
		try {
			// A null application name is rejected with IllegalArgumentException.
			ApplicationHelper.synchronizingApplicationConfig(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("The parameter appName is null.", e.getMessage());
		}
	}
}
