/*
 * Tests the logging pieces against a log4j Capture appender that records "logger message" lines in
 * the shared LINES list. Before each test, the trace logger configuration is registered with the
 * engine_service logger routed to Capture, and the server home points at the temporary folder.
 * Capture, the contribution log and resource loaders, the engine logger bound to a data context,
 * the console and rolling file appenders, and the third-party log4j and java.util.logging controls
 * are each checked. After each test the trace configuration is unregistered.
 */
package com.peldelia.ext.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionEvent;
import com.allavan.system.ConstantsUtil;
import com.peldelia.ext.common.logging.AppConsoleAppender;
import com.peldelia.ext.common.logging.AppRollingFileAppender;
import com.peldelia.ext.common.logging.EngineLogger;
import com.peldelia.ext.common.logging.EngineLoggerHolders;
import com.peldelia.ext.common.logging.Jar3rdLoggerControl;
import com.peldelia.ext.common.logging.LoggerContext;
import com.peldelia.ext.common.logging.LoggerFactory;
import com.peldelia.ext.common.logging.startup.ContributionLog4jModelLoader;
import com.peldelia.ext.common.logging.startup.ContributionLoggingStartupRuntimeListener;
import com.peldelia.ext.common.international.startup.ContributionInterResourceModelLoader;
import com.peldelia.ext.data.datacontext.DataContextImpl;
import com.peldelia.ext.system.i18n.ResourceBundleHelper;
import com.peldelia.ext.system.logging.AppConsoleHandler;

public class LoggingTest {

	/**
	 * Filled by Capture and cleared in setUp, so each test sees only its own records.
	 */
	static final List<String> LINES = new ArrayList<String>();

	/** Named in the log4j configurations below; keeps "logger message" of each event. */
	public static class Capture extends AppenderSkeleton {
		protected void append(LoggingEvent event) {
			// Records the logger name and the rendered message, such as "com.c3.X one".
			LINES.add(event.getLoggerName() + " " + event.getRenderedMessage());
		}

		/**
		 * Returning false lets the appender be configured without a layout.
		 */
		public boolean requiresLayout() {
			return false;
		}

		public void close() {
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Every configuration built here declares the capture appender, so a logger in the body can
	 * refer to it by the name "capture".
	 */
	private static String log4j(String body) {
		return "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\"><log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
				+ "<appender name='capture' class='" + Capture.class.getName() + "'/>" + body + "</log4j:configuration>";
	}

	@Before
	public void setUp() throws Exception {
		// The application name becomes the console prefix "[testApp]" and the userName field of
		// the engine record.
		ApplicationContext.getInstance().setAppName("testApp");
		// Relative log paths resolve under this home, as the rolling file test shows.
		System.setProperty(ConstantsUtil.getConstantValue("KN_SERVER_HOME"), folder.getRoot().getPath());
		// engine_service is routed to Capture at DEBUG, which is how the engine logger's records
		// reach LINES.
		TraceLoggerFactory.register(write("trace.xml", log4j("<logger name='engine_service'><level value='DEBUG'/>"
				+ "<appender-ref ref='capture'/></logger>")).getPath());
		LINES.clear();
	}

	@After
	public void tearDown() {
		TraceLoggerFactory.unRegister();
	}

	@Test
	public void contributionLogConfigIsRegisteredOnceAndUnregistered() throws Exception {
		File config = write("c3/META-INF/log4j-contribution.xml", log4j("<logger name='com.c3'><level value='INFO'/>"
				+ "<appender-ref ref='capture'/></logger>"));
		final ContributionMetaData owner = Resources.contribution(new File(folder.getRoot(), "c3"));
		// Only the owning contribution is needed; the event's contribution configuration is null.
		IContributionEvent event = new IContributionEvent() {
			public ContributionMetaData getContributionMetaData() {
				return owner;
			}

			public com.allavan.infra.config.Configuration getContributionConfiguration() {
				return null;
			}
		};
		// The model loader takes in the contribution's log4j file, and the listener's load then
		// applies it.
		new ContributionLog4jModelLoader().load(Resources.added(config, owner));
		new ContributionLoggingStartupRuntimeListener().load(event);
		TraceLoggerFactory.getLogger("com.c3.X").info("one");
		new ContributionLoggingStartupRuntimeListener().unLoad(event);
		// After unLoad, "two" is not captured, so com.c3 no longer reaches Capture.
		TraceLoggerFactory.getLogger("com.c3.X").info("two");
		assertEquals(Arrays.asList("com.c3.X one"), LINES);
	}

	@Test
	public void contributionResourcesAreRegisteredByFolder() throws Exception {
		// Bundles in the i18n and exception folders are both found by file base name, here "c4msg"
		// and "c4err".
		File i18n = write("c4/META-INF/resources/i18n/c4msg.properties", "HELLO=hello\n");
		File exception = write("c4/META-INF/resources/exception/c4err.properties", "E1=error\n");
		ContributionMetaData owner = Resources.contribution(new File(folder.getRoot(), "c4"));
		ContributionInterResourceModelLoader loader = new ContributionInterResourceModelLoader();
		loader.load(Resources.added(i18n, owner));
		loader.load(Resources.added(exception, owner));
		assertEquals("hello", ResourceBundleHelper.getMessage("c4msg", "HELLO"));
		assertEquals("error", ResourceBundleHelper.getMessage("c4err", "E1"));
		write("c4/META-INF/resources/i18n/c4msg.properties", "HELLO=changed\n");
		loader.load(Resources.modified(i18n, owner));
		assertEquals("changed", ResourceBundleHelper.getMessage("c4msg", "HELLO"));
		loader.load(Resources.removed(i18n, owner));
		// Once the bundle is removed, the lookup gives back the key.
		assertEquals("HELLO", ResourceBundleHelper.getMessage("c4msg", "HELLO"));
	}

	@Test
	public void engineLoggerIsCachedOnTheContextAndWritesItsRecord() {
		// The context is pushed onto the current stack and popped in finally.
		ContextStack stack = DataContextManager.current().getContextStack();
		DataContextImpl context = new DataContextImpl(null, "<root>");
		context.setName("q");
		stack.push(context);
		try {
			// While the context string is disabled, it is empty.
			assertEquals("", LoggerContext.getEngineLoggerContextString(context));
			LoggerContext.setEngineLoggerContextEnabled(true);
			// When enabled, the context is rendered as XML: its content is escaped and its unset
			// type appears as "null".
			assertEquals("<dataContext name=\"q\" type=\"null\">&lt;root&gt;</dataContext>",
					LoggerContext.getEngineLoggerContextString(context));
			EngineLogger logger = LoggerFactory.getServiceCurrentEngineLogger();
			// The logger is cached for the current context, so the holder returns the same
			// instance.
			assertSame(logger, EngineLoggerHolders.getServiceCurrentEngineLogger());
			logger.log("start", "[@qName][q]");
			// With the engine disabled, "end" is dropped but "exception" is still written, which
			// leaves two lines.
			logger.setEngineEnabled(false);
			logger.log("end", "[@qName][q]");
			logger.log("exception", "[@qName][q]", new IllegalStateException("boom"));
		} finally {
			LoggerContext.setEngineLoggerContextEnabled(false);
			stack.pop();
		}
		assertEquals(2, LINES.size());
		assertTrue(LINES.get(0), LINES.get(0).matches("engine_service \\[@@\\]\\[@time\\]\\[[-0-9 :.]+\\]\\[@reqID\\]\\[\\w+\\]"
				+ "\\[@type\\]\\[_service\\]\\[@operType\\]\\[start\\]\\[@qName\\]\\[q\\]\\[@IP\\]\\[127.0.0.1\\]\\[@userID\\]\\[0\\]"
				+ "\\[@userName\\]\\[testApp\\]\\[\\$\\$\\]"));
		assertTrue(LINES.get(1), LINES.get(1).contains("[@operType][exception]") && LINES.get(1).contains("boom"));
		// With the context popped, each call returns a new logger.
		assertTrue(LoggerFactory.getServiceCurrentEngineLogger() != LoggerFactory.getServiceCurrentEngineLogger());
	}

	@Test
	public void consoleAppenderPrefixesAppNameAndDropsEventsAboveMaxLevel() {
		AppConsoleAppender appender = new AppConsoleAppender();
		StringWriter out = new StringWriter();
		appender.setWriter(out);
		appender.setLayout(new SimpleLayout());
		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("console.test");
		// With no maximum level set, even ERROR is written.
		appender.doAppend(new LoggingEvent("x", logger, Level.ERROR, "no limit", null));
		// With a maximum of INFO, WARN is above it and dropped, while INFO is kept.
		appender.setMaxLevel(Level.INFO);
		appender.doAppend(new LoggingEvent("x", logger, Level.WARN, "dropped", null));
		appender.doAppend(new LoggingEvent("x", logger, Level.INFO, "kept", null));
		assertEquals("[testApp]ERROR - no limit" + System.lineSeparator() + "[testApp]INFO - kept" + System.lineSeparator(),
				out.toString());
	}

	@Test
	public void rollingFileIsUnderTheWorkPathAndRecreatedWhenDeleted() throws Exception {
		AppRollingFileAppender appender = new AppRollingFileAppender();
		appender.setFile("logs/sub/app.log");
		appender.setLayout(new SimpleLayout());
		appender.activateOptions();
		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("file.test");
		File file = new File(folder.getRoot(), "logs/sub/app.log");
		appender.doAppend(new LoggingEvent("x", logger, Level.INFO, "first", null));
		assertTrue(file.delete());
		// The file was deleted after the first event, so the appender creates it again and the
		// file holds only "second".
		appender.doAppend(new LoggingEvent("x", logger, Level.INFO, "second", null));
		appender.close();
		assertEquals("INFO - second" + System.lineSeparator(), FileUtils.readFileToString(file, StandardCharsets.UTF_8));
	}

	@Test
	public void thirdPartyLoggersAreReconfigured() throws Exception {
		// The level is given in lower case and read back in upper case.
		Jar3rdLoggerControl.setLevel("jar3rd.a", "warn");
		assertEquals("WARN", Jar3rdLoggerControl.getLevel("jar3rd.a"));
		// A logger with no level of its own gives the string "null", while its effective level is
		// inherited from jar3rd.a.
		assertEquals("null", Jar3rdLoggerControl.getLevel("jar3rd.a.b"));
		assertEquals("WARN", Jar3rdLoggerControl.getEffectiveLevel("jar3rd.a.b"));
		Jar3rdLoggerControl.overrideLog4jConfig(write("l4j.xml", log4j("<logger name='jar3rd.c'><level value='ERROR'/></logger>")).getPath());
		assertEquals("ERROR", Jar3rdLoggerControl.getLevel("jar3rd.c"));

		String jul = write("jul.properties", "jar3rd.jul.level=FINE\njar3rd.jul.path=C:\\\\logs\n").getPath();
		Jar3rdLoggerControl.overrideJdk14LogConfig(jul);
		// Applying the same file twice still leaves exactly the two console handlers on the root
		// logger, with no duplicates.
		Jar3rdLoggerControl.overrideJdk14LogConfig(jul);
		assertEquals(java.util.logging.Level.FINE, java.util.logging.Logger.getLogger("jar3rd.jul").getLevel());
		assertEquals("C:\\logs", java.util.logging.LogManager.getLogManager().getProperty("jar3rd.jul.path"));
		List<String> handlers = new ArrayList<String>();
		for (java.util.logging.Handler handler : java.util.logging.Logger.getLogger("").getHandlers()) {
			handlers.add(handler.getClass().getSimpleName());
		}
		// The root logger's handlers are exactly the standard output console and then the standard
		// error console.
		assertEquals(Arrays.asList(AppConsoleHandler.SystemOutConsole.class.getSimpleName(),
				AppConsoleHandler.SystemErrConsole.class.getSimpleName()), handlers);
	}
}
