package com.peldelia.ext.runtime.resource;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionResource;
import com.allavan.system.utility.IOUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class ResourceHelper {

	public static String getContributionDir(IModelResource resource) {
		String contributionDirName = getContributionDir(new File(resource.getPath()));
		return contributionDirName;
	}

	public static String getContributionDirPath(IContributionResource resource) {
		URL url = resource.getURL();
		// The URL's path part is turned into a File, then resolved like any other file.
		String contributionDirPath = getContributionDirPath(new File(url.getFile()));
		return contributionDirPath;
	}

	/**
	 * 得到这个file所属的内容包目录
	 * 
	 * @param file
	 * @return
	 */
	public static String getContributionDir(File file) {
		// Returns only the contribution name. Only the user working path and the linked dirs are
		// searched here, not the system working path.
		String path = IOUtil.normalizeInUnixStyle(file.getAbsolutePath());

		String userWorkingPath = IOUtil.normalizeInUnixStyle(ApplicationContext
				.getInstance().getApplicationUserWorkingPath());
		if (!userWorkingPath.endsWith("/")) {
			userWorkingPath = userWorkingPath + "/";
		}

		// indexOf rather than startsWith, so the working path may appear anywhere inside the file
		// path.
		int beginIndex = path.indexOf(userWorkingPath);

		if (beginIndex < 0) {
			List<File> linkDirs = LinkResourceHelper.getLinkedDirs();
			for (Iterator<File> it = linkDirs.iterator(); it.hasNext();) {
				File f = it.next();
				userWorkingPath = IOUtil.normalizeInUnixStyle(f.getAbsolutePath());
				if (!userWorkingPath.endsWith("/")) {
					userWorkingPath = userWorkingPath + "/";
				}
				beginIndex = path.indexOf(userWorkingPath);
				if (beginIndex > -1) {
					break;
				}
			}
		}

		if (beginIndex < 0) {
			return null;
		}

		String contributionPath = path.substring(beginIndex
				+ userWorkingPath.length());
		// The file must lie at least one level below the contribution directory. With /ws/ and
		// /ws/c1/a/b.biz the result is "c1".
		String contributionDirName = contributionPath
				.substring(0, contributionPath.indexOf("/"));
		return contributionDirName;
	}

	/**
	 * 得到 file 所属的工作空间包的绝对路径(不带/)
	 * 
	 * @param file
	 * @return
	 */
	public static String getContributionDirPath(File file) {
		String path = IOUtil.normalizeInUnixStyle(file.getAbsolutePath());

		String userWorkingPath = IOUtil.normalizeInUnixStyle(ApplicationContext
				.getInstance().getApplicationUserWorkingPath());

		// Tried in order: user working path, system working path, then linked dirs in list order.
		// The first prefix match is used.
		if (!path.startsWith(userWorkingPath)) {
			userWorkingPath = IOUtil.normalizeInUnixStyle(ApplicationContext
					.getInstance().getApplicationSystemWorkingPath());
			if (!path.startsWith(userWorkingPath)) {
				List<File> linkDirs = LinkResourceHelper.getLinkedDirs();
				boolean isFind = false;
				for (File f : linkDirs) {
					userWorkingPath = IOUtil.normalizeInUnixStyle(f
							.getAbsolutePath());
					if (path.startsWith(userWorkingPath)) {
						isFind = true;
						break;
					}
				}

				if (!isFind) {
					return null;
				}
			}
		}

		String contributionPath = path.substring(userWorkingPath.length());
		// The matched prefix may lack a trailing slash, so a leading slash left in the remainder
		// is dropped here.
		if (contributionPath.startsWith("/")) {
			contributionPath = contributionPath.substring(1);
		}
		int index = contributionPath.indexOf("/");
		String contributionDirName = null;
		// A path equal to the contribution directory itself has no further slash and yields that
		// directory.
		if (index < 0) {
			contributionDirName = contributionPath;
		} else {
			contributionDirName = contributionPath.substring(0, index);
		}
		// For example, /ws with /ws/c1/a/b.biz gives the absolute path of /ws/c1 in platform form.
		// Registry keys must use this same form to match.
		return new File(userWorkingPath, contributionDirName).getAbsolutePath();
	}

	/**
	 * 获得file在其工作空间包下的资源URI（相对路径）
	 * 
	 * @param file
	 * @return
	 */
	public static String getResourceURI(File file) {
		String path = IOUtil.normalizeInUnixStyle(file.getAbsolutePath());

		String userWorkingPath = IOUtil.normalizeInUnixStyle(ApplicationContext
				.getInstance().getApplicationUserWorkingPath());
		if (!userWorkingPath.endsWith("/")) {
			userWorkingPath = userWorkingPath + "/";
		}

		int beginIndex = path.indexOf(userWorkingPath);
		if (beginIndex < 0) {
			userWorkingPath = IOUtil.normalizeInUnixStyle(ApplicationContext
					.getInstance().getApplicationSystemWorkingPath());
			if (!userWorkingPath.endsWith("/")) {
				userWorkingPath = userWorkingPath + "/";
			}
			beginIndex = path.indexOf(userWorkingPath);
		}

		// 如果是链接目录的资源，同样处理（相对于链接目录）
		if (beginIndex < 0) {
			List<File> linkDirs = LinkResourceHelper.getLinkedDirs();
			for (Iterator<File> it = linkDirs.iterator(); it.hasNext();) {
				File f = it.next();
				userWorkingPath = IOUtil.normalizeInUnixStyle(f.getAbsolutePath());
				if (!userWorkingPath.endsWith("/")) {
					userWorkingPath = userWorkingPath + "/";
				}
				beginIndex = path.indexOf(userWorkingPath);
				if (beginIndex > -1) {
					break;
				}
			}
		}

		if (beginIndex < 0) {
			return null;
		}
		String contributionPath = path.substring(beginIndex
				+ userWorkingPath.length());
		// Drops the first segment, the contribution name. /ws/c1/a/b.biz gives "a/b.biz", and a
		// file directly under the working path gives its own name.
		String uri = contributionPath.substring(contributionPath.indexOf("/") + 1);
		return uri.replace('\\', '/');
	}

	public static IModel loadResource(IModelResource resource) {
		IModel model = null;
		String suffix = resource.getSuffix();
		List<IModelLoader> loaders = ModelLoaderRegistry.getInstance().getModelLoader(suffix);

		if (loaders == null) {
			return null;
		}
		// Only the first AbstractModelLoader registered for the suffix is used. Returns null if
		// there are no loaders or none of that type.
		for (IModelLoader loader : loaders) {
			if (loader instanceof AbstractModelLoader) {
				model = ((AbstractModelLoader) loader).doLoad(resource);
				model.setResource(resource);
				break;
			}
		}
		return model;
	}

	public static IModelResource getModelResource(String contributionName,
			String modelURI) {
		String userWorkDir = ApplicationContext.getInstance()
				.getApplicationUserWorkingPath();
		// Always built under the user working path. System and linked directories are not
		// considered.
		String resourcePath = userWorkDir + '/' + contributionName + '/'
				+ modelURI;
		return new FileModelResource(resourcePath);
	}

	/**
	 * 判断目录是否被锁住（存在.lock文件）
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean isLock(File dir) {
		boolean isLock = false;
		// The lock is just the presence of a .lock file in the directory. A non-directory is never
		// locked.
		if (dir.isDirectory() && dir.exists()) {
			isLock = new File(dir, ".lock").exists();
		}
		return isLock;
	}

	/**
	 * 仅仅删除资源的锁
	 * 
	 * @param dir
	 */
	public static void deleteLockFile(File dir) {
		if (dir.isDirectory() && dir.exists()) {
			File lockFile = new File(dir, ".lock");
			if (lockFile.exists()) {
				lockFile.delete();
			}
		}
	}

	/**
	 * 创建锁文件
	 * 
	 * @param dir
	 */
	public static void createLockFile(File dir) {
		if (dir.isDirectory() && dir.exists()) {
			File lockFile = new File(dir, ".lock");
			try {
				// The file holds its creation time in milliseconds. Write failures are silently
				// ignored.
				FileUtils.writeStringToFile(lockFile,
						String.valueOf(System.currentTimeMillis()));
			} catch (IOException e) {
			}

		}
	}

	public static String getFullPath(String contributionDir) {
		String userWorkDir = ApplicationContext.getInstance()
				.getApplicationUserWorkingPath();
		return userWorkDir + "/" + contributionDir;
	}

	/**
	 * 根据modelURI，得到资源文件，找到就返回，找不到返回null
	 * 
	 * @param modelURI
	 * @return
	 */
	public static File getResource(String modelURI) {
		// Returns the first contribution in map iteration order that holds modelURI. Unlike
		// getContributionMetaByModel, this lookup is not cached.
		Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance().getContributionMetaDatas();
		if (allMetaDatas != null) {
			for (String tmp : allMetaDatas.keySet()) {
				File f = new File(tmp, modelURI);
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
		// The keys are absolute paths of the resources in that contribution.
		Map<String, Long> contributions = IResourceCache.INSTANCE.getContributionResources(contributionLocation);
		return contributions.keySet();
	}

	/**
	 * 根据内容包名称, 获得内容包下的资源
	 * 
	 * @param contributionName
	 * @return
	 */
	public Set<String> getContributionResourcesByContributionName(
			String contributionName) {
		// The name is resolved through the deduplicated map, so a shared name yields the
		// contribution kept there.
		ContributionMetaData metaData = ContributionMetaDataManager.getContributionMeta(contributionName);
		String location = metaData.getContributionLocation();
		return getContributionResourcesByLocation(location);
	}
}
