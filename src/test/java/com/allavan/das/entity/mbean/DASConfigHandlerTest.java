/*
 * Checks that a DAS configuration module, parsed from XML, is carried into the shared DASInfConfig
 * singleton and written back to a module. A handler turns modules into a DASConfigModel with
 * toModel, applies it with toLoad and writes it out with toModule. The first test also shows which
 * values are filled in with fallbacks at load time and which stay unset in the model. The second
 * test shows that a LOB path naming an existing file is refused with a coded error.
 */
package com.allavan.das.entity.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.das.entity.DASEntityRuntimeException;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Module;
import com.peldelia.ext.das.common.config.DASInfConfig;

public class DASConfigHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes one temporary XML file holding a single DAS module, parses it with
	 * Configuration.initConfiguration and returns that module as a one-element array, which is the
	 * form toModel and toModule take.
	 */
	private Module[] module(String groups) throws Exception {
		File file = folder.newFile();
		FileUtils.write(file, "<application><module name=\"DAS\">" + groups + "</module></application>", StandardCharsets.UTF_8);
		return new Module[] { Configuration.initConfiguration(file).getModule("DAS") };
	}

	/**
	 * Builds one group holding one key; the value is joined in with string concatenation, so 20
	 * becomes "20" and true becomes "true".
	 */
	private static String value(String group, String key, Object value) {
		return "<group name=\"" + group + "\"><configValue key=\"" + key + "\">" + value + "</configValue></group>";
	}

	/** The DAS module reaches DASInfConfig, with the handler's fallbacks, and writes back. */
	@Test
	public void moduleReachesDASInfConfigAndWritesBack() throws Exception {
		File lob = new File(folder.getRoot(), "lob");
		// PoolSize is given as 0 and no BatchSize key is given; the assertions below show which
		// fallbacks replace these.
		Module[] modules = module(value("Hibernate", "FetchSize", 20) + value("Hibernate", "ShowSql", true)
				+ value("PoolSize", "PoolSize", 0) + value("Lob", "TempDir", lob.getPath())
				+ "<group name=\"ResultSet\"><configValue key=\"ThrowException\">true</configValue>"
				+ "<configValue key=\"ResultSetLimit\">500</configValue></group>" + value("ResultSetLog", "Count", 100));
		// The handler is built with no configurations, and the test calls toModel, toLoad and
		// toModule on it directly.
		DASConfigHandler handler = new DASConfigHandler(new Configuration[0]);
		DASConfigModel model = handler.toModel(modules);
		// toLoad writes into DASInfConfig.INSTANCE, a process-wide singleton, so values loaded
		// here stay visible to later code in the same JVM.
		handler.toLoad(model);
		Properties properties = DASInfConfig.INSTANCE.getHibernateProperties();
		// No BatchSize was configured, yet the Hibernate properties carry "5", so a fallback is
		// applied when loading.
		assertEquals("5", properties.getProperty("hibernate.jdbc.batch_size"));
		assertEquals("20", properties.getProperty("hibernate.jdbc.fetch_size"));
		assertEquals("true", properties.getProperty("hibernate.show_sql"));
		// The configured pool size of 0 comes out as 20, so zero is replaced by a fallback.
		assertEquals(20, DASInfConfig.INSTANCE.getPoolSize());
		// The LOB temp directory did not exist before; toLoad created it.
		assertTrue(lob.isDirectory());
		assertEquals(lob, DASInfConfig.INSTANCE.getLobTempDir());
		assertEquals(500, DASInfConfig.INSTANCE.getThrowExceptionRSLimit());
		// The ResultSetLog group sets only Count, so the log limit stays at -1.
		assertEquals(-1, DASInfConfig.INSTANCE.getLogRSLimit());
		assertEquals(100, DASInfConfig.INSTANCE.getLogRSCount());

		// An empty DAS module acts as the target for writing the model back.
		Module[] copy = module("");
		handler.toModule(model, copy);
		DASConfigModel read = handler.toModel(copy);
		assertEquals(20, read.getHibernateItem().getFetchSize());
		// The batch size reads back as -1, not 5. The load-time fallback never reaches the model,
		// so only configured values round-trip.
		assertEquals(-1, read.getHibernateItem().getBatchSize());
		assertEquals(lob.getPath(), read.getLobTempDir());
		assertEquals(500, read.getRSLimit());
		assertTrue(read.isThrowException());
	}

	@Test
	public void lobPathThatIsAFileIsRefused() throws Exception {
		// A regular file named "lob" now occupies the path that the LOB directory would use.
		File file = folder.newFile("lob");
		DASConfigHandler handler = new DASConfigHandler(new Configuration[0]);
		try {
			handler.toLoad(handler.toModel(module(value("Lob", "TempDir", file.getPath()))));
			fail("a file was taken for the LOB directory");
		} catch (DASEntityRuntimeException e) {
			// The refusal is identified by its error code, not by its message.
			assertEquals("14101028", e.getCode());
		}
	}
}
