/*
 * Extracts a zip into a directory, and packs a directory tree into a zip whose entry names are
 * paths relative to the tree, joined with "/". When appending, the old archive is first read fully
 * into memory. The directory is then written, followed by the old entries it did not replace.
 */
package com.peldelia.ext.system.helper.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * zip/jar文件的解压与压缩
 */
public class EOSZipper {

	/**
	 * 解压到目录
	 * @param overwrite 为false时保留目录中已有的同名文件
	 * @return 解压到的目录
	 */
	public static String unZip(String zipFile, String destDir, boolean overwrite) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				// Entry names are resolved under dest, so "lib/a.jar" becomes dest/lib/a.jar.
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (overwrite || !file.exists()) {
					InputStream in = zip.getInputStream(entry);
					try {
						FileUtils.copyInputStreamToFile(in, file);
					} finally {
						in.close();
					}
				}
			}
		} finally {
			zip.close();
		}
		return dest.getAbsolutePath();
	}

	/**
	 * 把目录下的所有文件压缩为zipFile，条目名为相对该目录的路径
	 * @param append 为true且zipFile已存在时保留其中目录没有的条目
	 */
	public static void zip(String dir, String zipFile, boolean append) throws IOException {
		// Insertion order is kept so that leftover old entries are written in their original
		// archive order.
		Map<String, byte[]> kept = new LinkedHashMap<String, byte[]>();
		File target = new File(zipFile);
		if (append && target.exists()) {
			ZipFile old = new ZipFile(target);
			try {
				for (Enumeration<? extends ZipEntry> en = old.entries(); en.hasMoreElements();) {
					ZipEntry entry = en.nextElement();
					InputStream in = old.getInputStream(entry);
					try {
						kept.put(entry.getName(), IOUtils.toByteArray(in));
					} finally {
						in.close();
					}
				}
			} finally {
				old.close();
			}
		}
		File root = new File(dir);
		// A bare file name has no parent, hence the null check before creating the target's
		// directory.
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
		try {
			// Directory contents go first, and addDir removes each name it writes from kept, so
			// disk copies replace old entries of the same name. Example: an old zip with a.txt and
			// b.txt, and only a.txt on disk, gives a.txt from disk and then the old b.txt.
			addDir(out, root, "", kept);
			for (Map.Entry<String, byte[]> entry : kept.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue());
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	private static void addDir(ZipOutputStream out, File dir, String prefix, Map<String, byte[]> kept) throws IOException {
		File[] files = dir.listFiles();
		// A missing or unreadable directory yields null and adds nothing, so the archive then
		// holds only the kept entries.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				// Directory entries carry a trailing "/", which is the form under which they are
				// removed from kept.
				kept.remove(name + "/");
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				addDir(out, file, name + "/", kept);
			} else {
				kept.remove(name);
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(file);
				try {
					IOUtils.copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}
}
