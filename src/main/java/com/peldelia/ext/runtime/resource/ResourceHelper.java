/*
 * Maps file system paths to contributions and model URIs by finding a known root directory inside
 * the path and taking the path segment after it as the contribution directory. The roots are tried
 * in order: first the user working path, then the system working path in some methods, then the
 * linked directories from LinkResourceHelper. Also loads models through the first matching loader
 * registered for a suffix, and marks contribution directories with a ".lock" file. Also finds
 * resources across the contributions registered in ContributionMetaDataRegistry.
 */
package com.peldelia.ext.runtime.resource;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionResource;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.runtime.resource.loader.AbstractModelLoader;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModel;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.runtime.resource.impl.FileModelResource;
import com.peldelia.runtime.resource.impl.LinkResourceHelper;
import com.peldelia.runtime.resource.impl.monitor.IResourceCache;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;
import com.peldelia.runtime.resource.impl.registry.ModelLoaderRegistry;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class ResourceHelper {

	private static Logger logger = TraceLoggerFactory.getLogger(ResourceHelper.class);

	/**
	 * 获取模型资源所属的Contribution路径名。
	 * @param resource 模型资源对象。
	 * @return 模型资源所属的Contribution路径名。
	 */
	public static String getContributionDir(IModelResource resource) {
		// Returns only the contribution's directory name, not its full path.
		return getContributionDir(new File(resource.getPath()));
	}

	/**
	 * 获取模型资源所属Contribution的路径。
	 * @param resource 模型资源对象。
	 * @return 模型资源所属Contribution的路径。
	 */
	public static String getContributionDirPath(IContributionResource resource) {
		URL url = resource.getURL();

		// URL.getFile returns the path without decoding it, so any percent escapes stay in the
		// path that is matched.
		return getContributionDirPath(new File(url.getFile()));
	}

	/**
	 * 获取某路径所在的eBPE Contribution的路径名。
	 * @param file 路径对象。
	 * @return Contribution的路径名。
	 */
	public static String getContributionDir(File file) {
		String path = file.getPath();
		String rootPath = ApplicationContext.getInstance().getApplicationUserWorkingPath();
		// getPath normalizes separators and drops a trailing separator. The separator added below
		// stops root /work from matching a path such as /workspace/a.
		rootPath = new File(rootPath).getPath();
		if (!rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
		// indexOf is used instead of a prefix check, so the root may appear anywhere inside the
		// path.
		int beginIndex = path.indexOf(rootPath);
		if (beginIndex < 0) {
			// This method falls back to the linked directories only; it never tries the system
			// working path.
			List<File> linkDirs = LinkResourceHelper.getLinkedDirs();
			for (File f : linkDirs) {
				rootPath = f.getPath();
				if (!rootPath.endsWith(File.separator)) {
					rootPath = rootPath + File.separator;
				}
				beginIndex = path.indexOf(rootPath);
				if (beginIndex > -1) {
					break;
				}
			}
		}

		if (beginIndex < 0) {
			return null;
		}

		// Example with root /work/: for /work/a/x/y.biz, beginIndex is 0, the remainder is
		// a/x/y.biz, and the result is "a". For /work/a itself the result is also "a".
		String contributionPath = path.substring(beginIndex + rootPath.length());
		int index = contributionPath.indexOf(File.separator);
		if (index < 0) {// 说明当前文件目录就是 contribution dir
			return contributionPath;
		}
		return contributionPath.substring(0, index);
	}

	/**
	 * 获取某路径所在的eBPE Contribution的路径。
	 * @param file 路径对象。
	 * @return Contribution路径对象。
	 */
	public static String getContributionDirPath(File file) {
		String path = file.getPath();
		// 默认取用户目录下的內容
		String rootPath = ApplicationContext.getInstance().getApplicationUserWorkingPath();
		rootPath = new File(rootPath).getPath();
		if (!rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
		int beginIndex = path.indexOf(rootPath);
		// 在这里判断一下如果path富含当前运行目录的路径，例如charts中运行资源
		// 需要把其作为当前运行目录的內容去找contribution,相当于charts中的文件追加到了运行中的contribution上
		if (beginIndex < 0) {
			rootPath = ApplicationContext.getInstance().getApplicationSystemWorkingPath();
			rootPath = new File(rootPath).getPath();
			if (!rootPath.endsWith(File.separator)) {
				rootPath = rootPath + File.separator;
			}
			beginIndex = path.indexOf(rootPath);
		}
		// 链接资源时，获取路径名的strat失败，这里获取创建时的路径
		if (beginIndex < 0) {
			List<File> linkDirs = LinkResourceHelper.getLinkedDirs();
			// The first linked directory contained in the path wins, following the order of
			// getLinkedDirs.
			for (File f : linkDirs) {
				rootPath = f.getPath();
				if (!rootPath.endsWith(File.separator)) {
					rootPath = rootPath + File.separator;
				}
				beginIndex = path.indexOf(rootPath);
				if (beginIndex > -1) {
					break;
				}
			}
		}
		if (beginIndex < 0) {
			return null;
		}

		// workingPath keeps everything up to and including the matched root, so the result is a
		// full path. For example, /work/a/x/y.biz gives /work/a, which is the form used for
		// registry keys.
		String workingPath = path.substring(0, beginIndex + rootPath.length());
		String contributionPath = path.substring(beginIndex + rootPath.length());
		int index = contributionPath.indexOf(File.separator);
		String contributionDirName = null;
		if (index < 0) {// 说明当前文件目录就是 contribution dir
			contributionDirName = contributionPath;
		} else {
			contributionDirName = contributionPath.substring(0, contributionPath.indexOf(File.separator));
		}

		return new File(workingPath + contributionDirName).getPath();
	}

	/**
	 * Uses the same root search as getContributionDirPath, then drops the contribution segment.
	 * For example, /work/a/x/y.biz gives x/y.biz, and null is returned when no root matches.
	 */
	public static String getResourceURI(File file) {
		String path = file.getPath();

		// 默认取用户目录下的內容
		String rootPath = ApplicationContext.getInstance().getApplicationUserWorkingPath();
		rootPath = new File(rootPath).getPath();
		if (!rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
		int beginIndex = path.indexOf(rootPath);

		// 在这里判断一下如果path富含当前运行目录的路径，例如charts中运行资源
		// 需要把其作为当前运行目录的內容去找contribution,相当于charts中的文件追加到了运行中的contribution上
		if (beginIndex < 0) {
			rootPath = ApplicationContext.getInstance().getApplicationSystemWorkingPath();
			rootPath = new File(rootPath).getPath();
			if (!rootPath.endsWith(File.separator)) {
				rootPath = rootPath + File.separator;
			}
			beginIndex = path.indexOf(rootPath);
		}

		// 链接资源时，获取路径名的strat失败，这里获取创建时的路径
		if (beginIndex < 0) {
			List<File> linkDirs = LinkResourceHelper.getLinkedDirs();
			for (File f : linkDirs) {
				rootPath = f.getPath();
				if (!rootPath.endsWith(File.separator)) {
					rootPath = rootPath + File.separator;
				}
				beginIndex = path.indexOf(rootPath);
				if (beginIndex > -1) {
					break;
				}
			}
		}

		if (beginIndex < 0) {
			return null;
		}

		String contributionPath = path.substring(beginIndex + rootPath.length());

		// When nothing follows the contribution name, indexOf gives -1 and the +1 makes it 0. So
		// /work/a returns "a".
		String uri = contributionPath.substring(contributionPath.indexOf(File.separator) + 1);
		// Backslashes become '/', so URIs built on Windows match the '/'-separated keys used in
		// ModelURICacher.
		return uri.replace('\\', '/');
	}

	/**
	 * 加载模型文件。
	 * @param resource 模型对象。
	 * @return 加载生成的模型对象。
	 */
	public static IModel loadResource(IModelResource resource) {
		IModel model = null;

		String suffix = resource.getSuffix();

		// A suffix with no registered loaders yields null.
		List<IModelLoader> loaders = ModelLoaderRegistry.getInstance().getModelLoader(suffix);
		if (loaders == null) {
			return null;
		}

		// Only the first loader that extends AbstractModelLoader is used. If none does, the method
		// returns null.
		for (IModelLoader loader : loaders) {
			if (loader instanceof AbstractModelLoader) {
				model = ((AbstractModelLoader) loader).doLoad(resource);
				model.setResource(resource);
				break;
			}
		}

		return model;
	}

	/**
	 * 根据Contribution名称和资源URI定位模型资源对象。
	 * @param contributionName Contribution名称。
	 * @param modelURI 资源URI。
	 * @return 模型资源对象。
	 */
	public static IModelResource getModelResource(String contributionName, String modelURI) {
		// The path is built under the user working path only; the system working path and linked
		// directories are not considered.
		String resourcePath = ApplicationContext.getInstance().getApplicationUserWorkingPath() + "/" + contributionName + "/" + modelURI;
		return new FileModelResource(resourcePath);
	}

	/**
	 * 判断Contribution和运行目录资源是否被锁定
	 */
	public static boolean isLock(File dir) {
		// 过滤非contribution目录
		boolean isLock = false;
		// A directory counts as locked when it contains a ".lock" file. Anything that is not an
		// existing directory is never locked.
		if (dir.isDirectory() && dir.exists()) {
			isLock = new File(dir, ".lock").exists();
		}
		return isLock;
	}

	/**
	 * 删除contribution目录下的锁定文件
	 */
	public static void deleteLockFile(File dir) {
		if (dir.isDirectory() && dir.exists()) {
			File lockFile = new File(dir, ".lock");
			if (lockFile.exists()) {
				// The result of delete is not checked.
				lockFile.delete();
			}
		}
	}

	/**
	 * 在contribution目录下生成文件锁定文件
	 */
	public static void createLockFile(File dir) {
		if (dir.isDirectory() && dir.exists()) {
			File lockFile = new File(dir, ".lock");
			try {
				// The content is the creation time in epoch milliseconds, but isLock checks only
				// that the file exists. A write failure is logged; the scan goes on unlocked.
				FileUtils.writeStringToFile(lockFile, String.valueOf(System.currentTimeMillis()));
			} catch (IOException e) {
				logger.error("Create the lock file " + lockFile + " error.", e);
			}
		}
	}

	/**
	 * 获取Contribution的绝对路径。
	 * @param contributionDir Contribution的名称。
	 * @return Contribution的绝对路径。
	 */
	public static String getFullPath(String contributionDir) {
		// The path is always resolved under the user working path.
		return ApplicationContext.getInstance().getApplicationUserWorkingPath() + "/" + contributionDir;
	}

	/**
	 * 在所有已加载的Contribution中根据先后顺序查找。
	 * @param modelURI 模型URI。
	 * @return 查找到的资源对象。
	 */
	public static File getResource(String modelURI) {
		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();
		if (allMetaDatas != null) {
			// The first contribution in the registry map's iteration order that holds the file
			// wins. The method returns null when none does.
			for (String contributionPath : allMetaDatas.keySet()) {
				File f = new File(contributionPath, modelURI);
				if (f.exists()) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * 根据内容包路径, 得到内部所包含的资源的绝对路径
	 * 
	 * @param contributionLocation
	 * @return
	 */
	public Set<String> getContributionResourcesByLocation(
			String contributionLocation) {
		// The keys are absolute resource paths of the contribution at that location, as held in
		// IResourceCache.
		return IResourceCache.INSTANCE.getContributionResources(contributionLocation).keySet();
	}

	/**
	 * 根据内容包名称, 获得内容包下的资源
	 * 
	 * @param contributionName
	 * @return
	 */
	public Set<String> getContributionResourcesByContributionName(
			String contributionName) {
		// The name is resolved through the name map with duplicates removed, and the resources are
		// then read by that contribution's location.
		ContributionMetaData metaData = ContributionMetaDataManager.getContributionMeta(contributionName);
		return getContributionResourcesByLocation(metaData.getContributionLocation());
	}
}
