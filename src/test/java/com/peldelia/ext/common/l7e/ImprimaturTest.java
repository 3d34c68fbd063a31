/*
 * Tests the licence parser and manager against licence files written into a temporary EOS_HOME.
 * licence wraps the given XML in a licenses element and sets the two system properties that point
 * the manager at it. clear drops the manager's loaded record and those properties after each test.
 * The tests cover the fixed order of a record's signed text, a refused signature and what the
 * manager answers after it, errors for an empty or missing file, and single-property rules for
 * value lists, false values and expiration dates.
 */
package com.peldelia.ext.common.l7e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.exception.LifecycleException;
import com.peldelia.common.l7e.impl.ImprimaturParserUtil;
import com.peldelia.common.l7e.impl.property.ImprimaturConcurrency;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturException;
import com.peldelia.ext.common.l7e.exception.EOSImprimaturRuntimeException;

public class ImprimaturTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clear() {
		// Clearing the loaded record makes the next test read its own file instead of reusing this
		// test's record.
		ImprimaturMgr.clearImprimatur();
		System.clearProperty("com.peldelia.inner.flag.uinttest");
		System.clearProperty("EOS_HOME");
	}

	private File licence(String body) throws Exception {
		File home = folder.newFolder();
		File file = new File(home, "primetonlicense.xml");
		FileUtils.writeStringToFile(file, "<licenses>" + body + "</licenses>", StandardCharsets.UTF_8);
		System.setProperty("com.peldelia.inner.flag.uinttest", "true");
		System.setProperty("EOS_HOME", home.getAbsolutePath());
		return file;
	}

	@Test
	public void parsedRecordGivesTheSignedTextInItsFixedOrder() throws Exception {
		File file = licence("<license edition='Standard' licensee='ACME' embed='true' release='7' productFamily='Peldelia EOS' sign='x'>"
				+ "<property name='zeta' value='1' dynamic='true'/>"
				+ "<property name='cluster' value='false'/>"
				+ "<property name='expiration' value='unlimited' required='true'/>"
				+ "<property name='g'><property name='a' value='true'/><property name='b' value='2'/></property>"
				+ "<property name='concurrency' value='8'/>"
				+ "</license><license edition='Other'/>");
		Map<String, Imprimatur> records = ImprimaturParserUtil.parseImprimaturFile(file.getPath());
		// Records are keyed by edition, in the order the license elements appear in the file.
		assertEquals("[Standard, Other]", records.keySet().toString());
		Imprimatur record = records.get("Standard");
		// The text follows a fixed field order, not the file's. cluster comes before expiration in
		// the file but after it here, sign and the nested group g are absent, and the dynamic
		// property zeta, first in the file, is last under dynamic_properties.
		assertEquals("edition=Standard;licensee=ACME;embed=true;release=7;productFamily=Peldelia EOS;"
				+ "expiration=unlimited;cluster=false;concurrency=8;dynamic_properties:{zeta=zeta=1}", record.toString());
		// The old embedded form is the same text without embed=true.
		assertEquals("edition=Standard;licensee=ACME;release=7;productFamily=Peldelia EOS;"
				+ "expiration=unlimited;cluster=false;concurrency=8;dynamic_properties:{zeta=zeta=1}", record.toString4OldEmbeded());
		assertEquals("g:{a=true;b=2}", record.getProperty("g").toString());
		assertTrue(record.getProperty("concurrency") instanceof ImprimaturConcurrency);
		// The concurrency property is parsed into its own type, whose count is taken from value 8.
		assertEquals(8, ((ImprimaturConcurrency) record.getProperty("concurrency")).getCocurrentyCount());
		assertEquals("unlimited", ImprimaturMgr.getInstallModel(file.getPath()).getExpireDay());
	}

	@Test
	public void everySignatureIsRefusedAndTheRefusalSticks() throws Exception {
		licence("<license edition='Enterprise' licensee='ACME' productFamily='Peldelia EOS' sign='c2lnbg=='>"
				+ "<property name='database' value='H2,Oracle'/></license>");
		Imprimatur record = ImprimaturMgr.getImprimatur();
		try {
			record.validate();
			fail();
		} catch (EOSImprimaturException e) {
			assertTrue(e.getMessage().startsWith("Enterprise"));
		}
		// After the failed check the record is marked checked but not validated. Every later query
		// treats it as unlicensed: the component check is false, the property value is null, the
		// authorized concurrency is 0 and validatePirate is false.
		assertTrue(record.isChecked());
		assertFalse(record.isValidated());
		assertFalse(ImprimaturMgr.checkComponent("database", "H2"));
		assertNull(ImprimaturMgr.getImprimaturPropertyValue("database"));
		assertEquals(0, ImprimaturMgr.getAuthorizedConcurrency());
		assertFalse(ImprimaturMgr.validatePirate());
		try {
			// The start-up listener fails the same way, with the licence exception as the cause of
			// its LifecycleException.
			ImprimaturStartUpListener.getInstance().start();
			fail();
		} catch (LifecycleException e) {
			assertTrue(e.getCause() instanceof EOSImprimaturException);
		}
	}

	@Test
	public void missingOrEmptyLicenceFileIsALicenceError() throws Exception {
		// An empty body still writes a file, holding only an empty licenses element, which the
		// manager reports as invalid rather than missing.
		File file = licence("");
		try {
			ImprimaturMgr.checkComponent("scaAssembly");
			fail();
		} catch (EOSImprimaturRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid license file"));
		}
		file.delete();
		// Without this reset the manager would keep its earlier result and not look for the
		// deleted file again.
		ImprimaturMgr.clearImprimatur();
		try {
			ImprimaturMgr.checkComponent("scaAssembly");
			fail();
		} catch (EOSImprimaturRuntimeException e) {
			assertTrue(e.getMessage().startsWith("License file not found"));
		}
	}

	@Test
	public void propertyRules() {
		ImprimaturProperty property = new ImprimaturProperty();
		property.setName("database");
		property.setValue("H2, Oracle");
		// The value is a comma-separated list matched without regard to case and with the blank
		// after the comma ignored, so "oracle" matches " Oracle" while "DB2" fails.
		assertTrue(property.validate("oracle"));
		assertFalse(property.validate("DB2"));
		// A custom checker decides by itself: it accepts DB2 even though the list lacks it.
		assertTrue(property.validate("DB2", (p, value) -> "DB2".equals(value)));

		property.setValue("false");
		// A value of false refuses the property and sets the "No license for" message.
		assertFalse(property.validate());
		assertEquals("No license for database.", property.getMessage());

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		property.setName("expiration");
		// An expiration date three days past fails validation, and the install model reports -3
		// days left.
		property.setValue(format.format(new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000)));
		assertFalse(property.validate());
		assertEquals("-3", expireDays(property.getValue()));
		property.setValue(format.format(new Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000)));
		// A date ten days ahead passes but still yields the near-expiry warning.
		assertTrue(property.validate());
		assertTrue(property.showLimitedWarning().startsWith("The license for expiration expires in"));
	}

	/**
	 * Writes a throwaway licence holding only the given expiration and reads the days left from
	 * its install model. Checked exceptions are wrapped so the helper can sit inside an assertion.
	 */
	private String expireDays(String date) {
		try {
			File file = licence("<license edition='E'><property name='expiration' value='" + date + "'/></license>");
			return ImprimaturMgr.getInstallModel(file.getPath()).getExpireDay();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
