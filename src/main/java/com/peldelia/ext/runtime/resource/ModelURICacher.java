/*
 * Caches, per model URI, which contributions contain a file at that relative path.
 * ContributionMetaDataManager reads from and fills this cache. Entries are invalidated one by one,
 * when resources are added or removed, or all at once through forceClear. A stored empty list
 * records that the URI was searched and found nowhere, which is distinct from an absent key.
 */
package com.peldelia.ext.runtime.resource;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.logging.Logger;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModelURICacher {

	private static Logger logger = TraceLoggerFactory
			.getLogger(ModelURICacher.class);

	/**
	 * ConcurrentHashMap rejects null values, so a null list is stored as this shared empty list. A
	 * later read then returns an empty array rather than null.
	 */
	private static List<ContributionMetaData> MARK_NULL_LIST = Collections
			.emptyList();

	/**
	 * Keys are model URIs relative to a contribution directory and separated by '/', the same form
	 * that relativize produces in removeContributionMetas.
	 */
	private static Map<String, List<ContributionMetaData>> cache = new ConcurrentHashMap<>();

	/**
	 * Returns null when the URI is not cached, including after a caught error. Returns an empty
	 * array when the URI is cached as found nowhere.
	 */
	public static ContributionMetaData[] getContributionMetas(String modelURI) {
		try {
			List<ContributionMetaData> metaDatas = cache.get(modelURI);
			if (metaDatas == null) {
				return null;
			}
			return metaDatas.toArray(new ContributionMetaData[metaDatas.size()]);
		} catch (Throwable e) {
			logger.error(e);
		}
		return null;
	}

	public static void putContributionMetas(String modelURI,
			List<ContributionMetaData> metaDatas) {
		if (metaDatas == null) {
			metaDatas = MARK_NULL_LIST;
		}
		try {
			// The list is stored as given, so later changes to it show in the cache.
			cache.put(modelURI, metaDatas);
		} catch (Throwable e) {
			logger.error(e);
		}
	}

	public static void removeContributionMetas(String modelURI) {
		try {
			cache.remove(modelURI);
		} catch (Throwable e) {
			logger.error(e);
		}
	}

	public static void removeContributionMetas(
			List<String> addedContribution, List<String> removedContribution,
			Map<String, List<String>> addedResource,
			Map<String, List<String>> updatedResource,
			Map<String, List<String>> removedResource) {
		// Added and removed resources invalidate entries. Updated resources and contribution
		// lists leave the cache untouched.
		if (cache.size() == 0) {
			// With an empty cache there is nothing to invalidate, so the path work is skipped.
			return;
		}
		/*
		 * 1. 得到内容包路径 
		 * 2. 得到资源的相对路径 
		 * 3. 更新缓存
		 */

		// 内容包路径
		URI contributionURI = null;

		List<Entry<String, List<String>>> eles = new ArrayList<Entry<String, List<String>>>();
		if (addedResource != null) {
			eles.addAll(addedResource.entrySet());
		}
		if (removedResource != null) {
			eles.addAll(removedResource.entrySet());
		}
		// Each entry is wrapped in its own try, so a failure on one contribution is logged and the
		// remaining entries are still processed.
		for (Entry<String, List<String>> entry : eles) {
			try {
				contributionURI = new File(entry.getKey()).toURI();
				List<String> resources = entry.getValue();
				for (String resource : resources) {
					URI resourceURI = new File(resource).toURI();
					// The resource path is made relative to its contribution directory. For
					// example, /work/a with /work/a/x/y.biz gives x/y.biz, which is the key that
					// ContributionMetaDataManager cached.
					URI uri = contributionURI.relativize(resourceURI);
					if (logger.isInfoEnabled()) {
						logger.info("remove resource ==> " + resource
								+ " and it relative path(ModelURI) is ==> "
								+ uri.toString());
					}
					cache.remove(uri.toString());
				}
			} catch (Exception e) {
				logger.error(e);
			}

		}
	}

	public static void forceClear() {
		try {
			// Drops every entry, so each later lookup rescans the disk.
			cache.clear();
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Writes every cached URI and the locations of its contributions to standard output.
	 */
	public static void print() {
		try {
			Set<Entry<String, List<ContributionMetaData>>> eles = cache
					.entrySet();

			for (Entry<String, List<ContributionMetaData>> entry : eles) {
				System.out.println("\tResourceURI ==> " + entry.getKey());
				System.out.println("\t  in contributions {");
				List<ContributionMetaData> metaDatas = entry.getValue();
				for (ContributionMetaData metadata : metaDatas) {
					System.out.println("\t\t "
							+ metadata.getContributionLocation());
				}
				System.out.println("\t  }\n");
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
