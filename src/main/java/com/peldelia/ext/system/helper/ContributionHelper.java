/*
 * Reads contribution metadata from manifest attributes, either from one jar or from each top-level
 * jar inside an archive. Both readers close their files in finally blocks and build models through
 * toContributionModel. Deploying platform modules is refused outright.
 */
package com.peldelia.ext.system.helper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.allavan.system.application.mbean.ContributionModel;

/**
 * 构件包（contribution jar）与构件归档（.ecd，内含多个&lt;构件名&gt;.jar）的读取
 */
public class ContributionHelper {

	/**
	 * 列出归档顶层各jar中META-INF/MANIFEST.MF定义的构件
	 */
	public static ContributionModel[] listContributionsInFile(String ecdPath) throws IOException {
		List<ContributionModel> ret = new ArrayList<ContributionModel>();
		ZipFile zip = new ZipFile(ecdPath);
		try {
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				String name = entry.getName();
				// A name with no slash is a top-level entry, so jars in subfolders of the archive
				// are skipped.
				if (!entry.isDirectory() && name.endsWith(".jar") && name.indexOf('/') < 0) {
					InputStream in = zip.getInputStream(entry);
					try {
						// A jar with no manifest still adds a model, with name, display name and
						// version all unset.
						ret.add(toContributionModel(new JarInputStream(in).getManifest()));
					} finally {
						in.close();
					}
				}
			}
		} finally {
			// The archive is closed even when reading a nested jar throws, and the IOException
			// still propagates.
			zip.close();
		}
		// The array follows the order of the zip entries, not any sorting by name.
		return ret.toArray(new ContributionModel[ret.size()]);
	}

	/**
	 * 读取构件包META-INF/MANIFEST.MF定义的构件
	 */
	public static ContributionModel readContributionJar(String jarPath) throws IOException {
		JarFile jar = new JarFile(new File(jarPath));
		try {
			return toContributionModel(jar.getManifest());
		} finally {
			jar.close();
		}
	}

	/**
	 * Bundle-SymbolicName为名称，Bundle-Name为显示名，Bundle-Version为版本
	 */
	private static ContributionModel toContributionModel(Manifest manifest) {
		ContributionModel con = new ContributionModel();
		// A null manifest gives an empty model instead of an exception.
		if (manifest != null) {
			Attributes attr = manifest.getMainAttributes();
			con.setName(trim(attr.getValue("Bundle-SymbolicName")));
			con.setDisplayName(trim(attr.getValue("Bundle-Name")));
			con.setCurrentVersion(trim(attr.getValue("Bundle-Version")));
		}
		return con;
	}

	private static String trim(String value) {
		// Absent attributes stay null; present values lose surrounding whitespace.
		return value == null ? null : value.trim();
	}

	/**
	 * 平台模块由域的管理服务器部署到应用；运行时连不到管理服务器，因此拒绝部署
	 */
	public static void deployPlatformModules(String appName, String[] moduleNames) {
		// Always throws, whatever the arguments; the application name appears in the message.
		throw new UnsupportedOperationException("Platform modules are deployed by the domain's admin server, and no admin server is reachable: " + appName);
	}
}
