/*
 * Keeps ResourceRegister in step with resource changes reported by the runtime, which arrive split
 * into added, modified and removed model resources. Added and modified files under a
 * contribution's META-INF/resources/exception or i18n folder are registered under "EXCEPTION" or
 * "I18N", and removed ones are unregistered. isResourceType chooses the category from the resource
 * path relative to its owning contribution. When there is no owner, it falls back to a substring
 * test on the path. Each resource is handled in its own try block.
 */
package com.peldelia.ext.common.international.startup;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.FilenameUtil;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;
import com.peldelia.ext.system.utility.international.ResourceRegister;

/**
 * 组件异常处理资源配置加载器<br>
 * Exception/i18n 资源配置加载器，用于自动加载.amap 中配置的 Exception/i18n 资源
 */
public class ContributionInterResourceModelLoader implements IModelLoader {
	private static Logger log = TraceLoggerFactory.getLogger(ContributionInterResourceModelLoader.class);
	
	//目录：*_contribution.amap/META-INF/resources/exception或i18n/...
	private static String excepResourceDir = "META-INF/resources/exception";
	private static String i18nResourceDir = "META-INF/resources/i18n";
	
	public ContributionInterResourceModelLoader() {
	}

	/**
	 * 是否支持懒加载<br>
	 * 目前不支持懒加载。
	 * 
	 * @return true，支持懒加载； false，不支持懒加载。
	 */
	public boolean isSupportLazyLoading() {
		// Returning false means the loader is not offered for lazy loading.
		return false;
	}

	/**
	 * 加载资源（.amap中的资源文件）
	 * 
	 * @param modelResource
	 *            按新增、修改、删除分类的资源集合
	 */
	public void load(IResourceCollection modelResource) {
		long begin = System.currentTimeMillis();
		log.debug("ContributionInterResourceModelLoader load begin.");

		IModelResource addedResources[] = modelResource.addedModel();
		IModelResource updateedResources[] = modelResource.modifiedModel();
		IModelResource removedResources[] = modelResource.removedModel();

		// 添加处理
		for (IModelResource resource : addedResources) {
			// A failure on one resource is logged as a warning with that resource and does not
			// stop the remaining resources from being processed.
			try {
				///异常
				if(isResourceType(resource, excepResourceDir)) {
					ResourceRegister.registerResource("EXCEPTION", resource.getPath());
				}
				///国际化
				else if(isResourceType(resource, i18nResourceDir)) {
					ResourceRegister.registerResource("I18N", resource.getPath());
				}
			}
			catch (Exception e) {
				log.warn(
						"ContributionInterResourceModelLoader add[Resource={0}] error!",
						new Object[] { resource }, e);
			}
		}

		// 修改处理
		for (IModelResource resource : updateedResources) {
			try {
				///异常
				if(isResourceType(resource, excepResourceDir)) {
					// Modified resources go through the same registerResource call as added ones,
					// with no unregister beforehand.
					ResourceRegister.registerResource("EXCEPTION", resource.getPath());
				}
				///国际化
				else if(isResourceType(resource, i18nResourceDir)) {
					ResourceRegister.registerResource("I18N", resource.getPath());
				}
			} catch (Exception e) {
				log.warn(
						"ContributionInterResourceModelLoader update[Resource={0}] error!",
						new Object[] { resource }, e);
			}
		}

		// 删除处理
		for (IModelResource resource : removedResources) {
			try {
				///异常
				if(isResourceType(resource, excepResourceDir)) {
					// Removed resources are unregistered using the same category test, so a path
					// must still sit under the exception or i18n folder to be removed.
					ResourceRegister.unRegisterResource("EXCEPTION", resource.getPath());
				}
				///国际化
				else if(isResourceType(resource, i18nResourceDir)) {
					ResourceRegister.unRegisterResource("I18N", resource.getPath());
				}
			} catch (Exception e) {
				log.warn(
						"ContributionInterResourceModelLoader remove[Resource={0}] error!",
						new Object[] { resource }, e);
			}
		}
		log.debug("ContributionInterResourceModelLoader load end.({0})",
				new Object[] { Long.valueOf(System.currentTimeMillis() - begin) });
	}
	
	/*
	 * 是否属于相关资源类型
	 */
	private static boolean isResourceType(IModelResource resource, String type) {
		// A null owner means the resource does not belong to a contribution, which leaves
		// contributionConfigPath null and sends the check to the substring branch below.
		ContributionMetaData meta = resource.getOwnerContribution();
		String contributionConfigPath = null;
		//如果是组件中的资源
		if(meta!=null) {
			contributionConfigPath = FilenameUtil.normalizeInUnixStyle(
					meta.getContributionLocation());//组件所在目录
		}
		//规范名称
		String filePath = FilenameUtil.normalizeInUnixStyle(resource.getPath());
		//相对路径
		String relativePath = null;
		// A relative path is computed only when both the contribution location and the normalized
		// file path exist.
		if(contributionConfigPath!=null && filePath!=null) {
			relativePath = FilenameUtil.getRelativePath(
					contributionConfigPath, filePath);
		}
		if(relativePath!=null) {
			//去掉第一个'/'
			if(relativePath.charAt(0)=='/') {
				relativePath = relativePath.substring(1);
			}
			if(relativePath.startsWith(type)) {
				return true;
			}
		}
		//普通应用中（无组件）
		else {
			//通用判断包含
			if (filePath.indexOf(type) != -1) {
				return true;
			}
		}
		return false;
	}
}
