/*
 * Tests the offline contribution deployer's command-line entry. The first test builds contribution
 * jars whose manifests carry a symbolic name and version, calls main in-process on a jar
 * directory, and checks where each kind of entry lands in the working home and the war folder. The
 * second test runs main in a child JVM so that its exit status and its output can be read.
 */
package com.peldelia.ext.system.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContributionOfflineDeployerMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A contribution jar with the given symbolic name and entries (name, content) */
	public static File jar(File file, String name, String version, String... entries) throws Exception {
		// Entries come in name/content pairs, so an odd count fails on its last name with an
		// ArrayIndexOutOfBoundsException.
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", name);
		mf.getMainAttributes().putValue("Bundle-Version", version);
		// The manifest is written as the jar's META-INF/MANIFEST.MF, so even b.jar, which has no
		// entries, has one for the check below.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file), mf);
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new JarEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		// Closing writes the zip directory; an unclosed jar cannot be read.
		out.close();
		return file;
	}

	private Process run(String... args) throws Exception {
		// The first four slots hold the java binary, -cp, the class path and the main class; the
		// arguments are copied in after them.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = ContributionOfflineDeployerMain.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Standard error is merged into standard output, so the message checks see text from
		// either stream.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The test waits for the process to end, because exitValue throws
		// IllegalThreadStateException while it is still running.
		p.waitFor();
		return p;
	}

	@Test
	public void deploysJarDirIntoWorkingAndWarDirs() throws Exception {
		File jars = tmp.newFolder("jars");
		jar(new File(jars, "a.jar"), "com.a", "1.0", "META-INF/contribution.eosinf", "<module/>", "com/a/A.class", "x",
				"webcontent/a/index.jsp", "page", "webcontent/CVS/Entries", "cvs", "lib/dep.jar", "d");
		jar(new File(jars, "b.jar"), "com.b", "2.0");
		File work = new File(tmp.getRoot(), "home");
		File war = new File(tmp.getRoot(), "war");

		// The contributions should land in folders named after Bundle-SymbolicName (com.a), not
		// after the jar's file name (a.jar).
		ContributionOfflineDeployerMain.main(new String[] { "-jarDir", jars.getPath(), "-work", work.getPath(), "-war", war.getPath(),
				"-system", "true" });

		assertTrue(new File(work, "work/system/com.a/META-INF/contribution.eosinf").isFile());
		assertTrue(new File(work, "work/system/com.a/lib/dep.jar").isFile());
		// Classes are not kept in the working copy; they go to the war's WEB-INF/classes, as the
		// check below shows.
		assertFalse(new File(work, "work/system/com.a/com/a/A.class").exists());
		assertTrue(new File(work, "work/system/com.b/META-INF/MANIFEST.MF").isFile());
		assertEquals("x", FileUtils.readFileToString(new File(war, "WEB-INF/classes/com/a/A.class"), "UTF-8"));
		// The webcontent/ prefix is stripped, so webcontent/a/index.jsp becomes a/index.jsp at the
		// war root.
		assertEquals("page", FileUtils.readFileToString(new File(war, "a/index.jsp"), "UTF-8"));
		assertFalse(new File(war, "CVS/Entries").exists());
		// Calling list() on a missing folder returns null and would fail here, so this check also
		// requires the temp folder to exist.
		assertFalse(new File(work, "temp").list().length > 0);
	}

	@Test
	public void refusesMissingJarAndTooFewArguments() throws Exception {
		File missing = new File(tmp.getRoot(), "none.jar");
		Process p = run("-jar", missing.getPath(), "-work", tmp.getRoot().getPath(), "-war", tmp.getRoot().getPath());
		// An exit status of 255 is what a process reports for System.exit(-1).
		assertEquals(255, p.exitValue());
		assertTrue(IOUtils.toString(p.getInputStream(), "UTF-8").contains(missing.getPath() + " not found."));

		// Without -work the arguments are too few, so main should print its usage text and exit
		// with 1.
		p = run("-jar", missing.getPath(), "-war", tmp.getRoot().getPath());
		assertEquals(1, p.exitValue());
		assertTrue(IOUtils.toString(p.getInputStream(), "UTF-8").startsWith("Usage:"));
	}
}
