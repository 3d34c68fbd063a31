/*
 * Derives the paths of the server home layout from one home directory fixed at construction.
 * Instances come only from the factory methods, which differ in whether home must be an existing
 * directory. Every path is joined with "/" whatever the platform.
 */
package com.peldelia.ext.system.helper;

import java.io.File;

import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.exception.CommonException;

/**
 * 服务器主目录下的目录布局：
 * repository/&lt;目标&gt;/&lt;应用&gt;/contributions/system|user 为构件库，
 * working/&lt;应用&gt;/work/system|user 为应用的构件工作目录，eos.lock 为运行中的锁文件
 */
public class SystemHelper {

	private final String home;

	private SystemHelper(String home) {
		this.home = home;
	}

	/**
	 * 服务器上下文的主目录
	 */
	public static SystemHelper getInstance() {
		return getInstance(ServerContext.getInstance().getServerHome());
	}

	/**
	 * @throws CommonException 主目录不存在时
	 */
	public static SystemHelper getInstance(String home) {
		if (home == null || !new File(home).isDirectory()) {
			throw new CommonException("Server home '" + home + "' is not a directory.");
		}
		return new SystemHelper(home);
	}

	/**
	 * 不检查主目录
	 */
	public static SystemHelper getInstanceIgnorError(String home) {
		return new SystemHelper(home);
	}

	/**
	 * @return 锁文件存在时为运行中
	 */
	public boolean isRunning() {
		// The server counts as running only while the lock file exists; nothing in this class
		// creates or removes that file.
		return getEOSLockFile().exists();
	}

	public File getEOSLockFile() {
		return new File(home, "eos.lock");
	}

	/**
	 * 嵌入式启动时服务器主目录即唯一应用的工作目录
	 */
	public String getAppWorkingDir(String appName) {
		if (ServerContext.getInstance().isEmbedded()) {
			return home;
		}
		// Example: home "/srv/h" and app "app" give "/srv/h/working/app".
		return home + "/working/" + appName;
	}

	public String getContributionsWorkingDir(String appName, boolean isSystem) {
		// Example: with that working directory and isSystem false, the result is
		// "/srv/h/working/app/work/user".
		return getAppWorkingDir(appName) + "/work/" + (isSystem ? "system" : "user");
	}

	public String getContributionsRepositoryDir(TargetEnv target, String appName, boolean isSystem) {
		return home + "/repository/" + target.getName() + "/" + appName + "/contributions/" + (isSystem ? "system" : "user");
	}
}
