/*
 * Unpacks a contribution jar into a temporary directory under the application working directory,
 * moves its web and class files out into the war, and copies the remainder over the contribution
 * work directory; the finally block removes the temporary directory even when a copy fails.
 */
package com.peldelia.system.impl.deploy;

import java.io.File;
import java.io.IOException;

import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.utility.FilenameUtil;
import com.peldelia.ext.system.helper.ContributionHelper;
import com.peldelia.ext.system.helper.FileHelper;
import com.peldelia.system.impl.helper.ClassFilter;

/**
 * 构件包的部署
 */
public class ContributionDeployerHelper {

	private static final String CVS_FILTER = "**/CVS/**,**/.svn/**,**/lost+found/**";

	/**
	 * 离线部署一个构件包：webcontent下的文件复制到war目录（有web上下文路径时复制到其下），
	 * 类文件复制到war的WEB-INF/classes，其余内容替换应用工作目录下的work/system|user/&lt;构件名&gt;。
	 * 
	 * @param jarPath 构件包
	 * @param isSystem 是否系统构件
	 * @param appWorkingDir 应用工作目录
	 * @param warDir war目录
	 * @return 构件包MANIFEST.MF定义的构件
	 */
	public static ContributionModel deployContributionJarOffline(String jarPath, boolean isSystem, String appWorkingDir,
			String warDir) throws IOException {
		ContributionModel con = ContributionHelper.readContributionJar(jarPath);
		String name = con.getName();
		// The name becomes a directory name, so empty names, separators and a leading dot (as in
		// "../x") are refused before anything is extracted.
		if (name == null || name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith(".")) {
			throw new IOException("Contribution's name not defined or invalid in " + jarPath + " 's META-INF/MANIFEST.MF.");
		}
		con.setSystem(isSystem);
		File contributionDir = new File(appWorkingDir, "work/" + (isSystem ? "system" : "user") + "/" + name);

		File tmpDir = new File(appWorkingDir, "temp/deploy_" + System.nanoTime());
		FileHelper.extractFromZipToDir(jarPath, tmpDir.getPath());
		try {
			File webDir = new File(tmpDir, "webcontent");
			if (webDir.isDirectory()) {
				String webPath = warDir;
				if (con.getWebCtxPath() != null) {
					// Adds the slash when missing, so "shop" and "/shop" both give warDir +
					// "/shop".
					webPath += con.getWebCtxPath().startsWith("/") ? con.getWebCtxPath() : "/" + con.getWebCtxPath();
				}
				FileHelper.copyFilesToDir(webDir.getPath(), webPath, true, true, false, null, CVS_FILTER);
				FileHelper.rmdirCascade(webDir);
			}
			for (File classFile : FileHelper.listFiles(tmpDir, new ClassFilter())) {
				String relative = FilenameUtil.getRelativePath(tmpDir, classFile);
				// The relative path is taken to start with a separator: "/com/a/B.class" gives top
				// "com", and classes under lib or META-INF stay in the work copy.
				String top = relative.substring(1).split("[/\\\\]")[0];
				if (!top.equals("lib") && !top.equals("META-INF")) {
					FileHelper.copyFile(classFile, new File(warDir, "WEB-INF/classes" + relative));
					classFile.delete();
				}
			}
			// Clearing first keeps files absent from the new jar from surviving.
			FileHelper.rmdirCascade(contributionDir);
			FileHelper.copyAllFilesToDir(tmpDir.getPath(), contributionDir.getPath(), true);
		} finally {
			FileHelper.rmdirCascade(tmpDir);
		}
		return con;
	}
}
