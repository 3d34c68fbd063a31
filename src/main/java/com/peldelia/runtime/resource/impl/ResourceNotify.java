/*
 * Pushes one batch of file changes out to the runtime: contributions added or removed, and
 * resources added, updated or removed, each given as lists of paths grouped in maps.
 * notifyResource is the entry point and fixes the order. It fires the start event and clears
 * cached metadata. It then sets up and loads added contributions, sends added and updated
 * resources to the model loaders, and unloads removed contributions. Next come the load listeners,
 * load-finish and the end event, then removed resources go to the loaders. Registry entries of
 * removed contributions are dropped only after all these calls have run.
 */
package com.peldelia.runtime.resource.impl;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.runtime.resource.ResourceNotifyManager;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.allavan.system.utility.XmlUtil;
import com.peldelia.ext.runtime.resource.ContributionMetaDataManager;
import com.peldelia.ext.runtime.resource.IResourceLoadListener;
import com.peldelia.ext.runtime.resource.ModelURICacher;
import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.ext.runtime.resource.ResourceLoadEvent;
import com.peldelia.ext.runtime.resource.ResourceLoaderListenerRegistry;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.ext.runtime.resource.model.IResourceCollection;
import com.peldelia.runtime.resource.impl.loader.ContributionMetaDataLoader;
import com.peldelia.runtime.resource.impl.model.ResourceCollectionImpl;
import com.peldelia.runtime.resource.impl.registry.ContributionConfigRegistry;
import com.peldelia.runtime.resource.impl.registry.ContributionListenerRegistry;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;
import com.peldelia.runtime.resource.impl.registry.ModelLoaderRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceNotify {
	
	private static Logger logger=TraceLoggerFactory.getLogger(ResourceNotify.class);
	

	/**
	 * Takes five independent inputs, any of which may be null or empty. The same lists and maps
	 * are handed to both events and to every helper call, so the helpers see exactly what the
	 * caller passed.
	 */
	public static void notifyResource(List<String> addedContribution,List<String> removedContribution,Map<String,List<String>> addedResource,Map<String,List<String>> updatedResource,Map<String,List<String>> removedResource){
		//没有文件变更，则返回
		if( (addedContribution==null || addedContribution.size()<=0) && 
				(removedContribution==null || removedContribution.size()<=0) &&
				(addedResource==null || addedResource.size()<=0)&&
				(removedResource==null || removedResource.size()<=0)&&
				(updatedResource==null || updatedResource.size()<=0)
				){
			// When all five inputs are null or empty, nothing fires, not even the start and end
			// listeners.
			return;
		}
		//一、产生资源变更事件
		DefaultResourceNotifyEvent event=new DefaultResourceNotifyEvent();
		event.setAddedContribution(addedContribution);
		event.setRemovedContribution(removedContribution);
		event.setAddedResource(addedResource);
		event.setUpdatedResource(updatedResource);
		event.setRemovedResource(removedResource);
		// Start listeners run before any cache is cleared or any contribution or loader is
		// touched.
		ResourceNotifyManager.getInstance().fireStartNotifyListener(event);	
		//二、清除资源缓存
		ModelURICacher.removeContributionMetas(addedContribution, removedContribution, addedResource, updatedResource, removedResource);
		//三、Contribution新增通知
		contributionNofity(addedContribution,null);
		//四、资源新增、更新通知
		resourceNotify(addedResource, updatedResource,null);
		//五、Contribution删除通知
		contributionNofity(null,removedContribution);
		//六、通知资源加载完成事件
		List<IResourceLoadListener> listeners=ResourceLoaderListenerRegistry.getInstance().getResourceLoaderListeners();
		// This event carries the same five inputs as the notify event but goes to the
		// resource-load listener registry. It is built only after contributions have been loaded
		// and unloaded and added or updated resources have been loaded.
		ResourceLoadEvent loadEvent=new ResourceLoadEvent();
		loadEvent.setAddedContribution(addedContribution);
		loadEvent.setRemovedContribution(removedContribution);
		loadEvent.setAddedResource(addedResource);
		loadEvent.setRemovedResource(removedResource);
		loadEvent.setUpdatedResource(updatedResource);
		// A null listener list simply skips this step; a listener that throws here stops
		// everything after it, including the end event.
		if(listeners!=null){
			for(IResourceLoadListener listener:listeners){
				listener.load(loadEvent);
			}
		}
		// Load-finish runs after the resource-load listeners, so a contribution's finish callbacks
		// see its resources already passed to the loaders.
		contributionLoadFinishNofity(addedContribution);
		// End listeners fire before removed resources reach the loaders in the next step.
		ResourceNotifyManager.getInstance().fireEndNotifyListener(event);	
		//七、资源删除通知
		resourceNotify(null,null,removedResource);
		//八、清空Contribution相关的配置
		if(removedContribution!=null){
			// Config, metadata and listeners for each removed path are dropped last, after
			// fireUnLoad and the removed-resource loaders have run.
			for(String contributionPath:removedContribution){
				ContributionConfigRegistry.getInstance().removeContributionConfig(contributionPath);
				ContributionMetaDataRegistry.getInstance().removeContributionMetaData(contributionPath);
				if(logger.isTraceEnabled()){
					logger.trace("UnRegister contribution listener on contributin "+contributionPath);
				}				
				ContributionListenerRegistry.getInstance().removeContributionListener(contributionPath);
			}
		}
		
		
	}
	/**
	 * Picks the registered loader suffix for a resource, or null if none fits, in three stages.
	 * First it tries an exact match on the resource's own suffix. Next, the first registered
	 * suffix the file name ends with, in registry order. Last, the first registered pattern the
	 * file name matches as a wildcard. With registry ["xml", "view.xml"], a file "a.view.xml"
	 * whose suffix is not listed gets "xml", because it is checked first.
	 */
	private static String getModelResourceLoader(IModelResource resource){
		String loaderSuffix=null;
		List<String> loaderSuffixs=ModelLoaderRegistry.getInstance().getModelLoaderSuffix();
		String suffix=resource.getSuffix();
		//根据后缀获取
		if(loaderSuffixs.contains(suffix)){
			loaderSuffix=suffix;
		}else{
			String fileName=resource.getFileName();
			//扩展名匹配
			for(String registeredSuffix:loaderSuffixs){
				if(fileName.endsWith(registeredSuffix)){
					loaderSuffix=registeredSuffix;
					break;
				}
			}
			if(loaderSuffix==null){
				//通配符匹配
				for(String registeredSuffix:loaderSuffixs){
					if(StringUtil.isWildcardMatch(fileName, registeredSuffix)){
						loaderSuffix=registeredSuffix;
						break;
					}
				}
			}
		}
		return loaderSuffix;
	}
	
	
	/***
	 * 通知新增、修改和删除的模型文件
	 *
	 */
	private static void resourceNotify(Map<String,List<String>> addedResource,Map<String,List<String>> updatedResource,Map<String,List<String>> removedResource){
		//对所有添加,删除,更改的文件进行归类
		Map<String,IResourceCollection> loaderResources=new ConcurrentHashMap<String,IResourceCollection>();
		// All three input maps feed one map keyed by loader suffix. Each suffix gets a single
		// collection that holds its added, modified and removed resources together. The map keys
		// are dropped; only the path lists are used.
		if(addedResource!=null){
			for(List<String> list:addedResource.values()){
				for(String path:list){
					IModelResource resource=new FileModelResource(path);
					String loaderSuffix=getModelResourceLoader(resource);
					// Paths whose name fits no registered suffix are dropped without a log entry.
					if(loaderSuffix!=null){
						IResourceCollection resourceCollection=loaderResources.get(loaderSuffix);
						if(resourceCollection==null){
							resourceCollection=new ResourceCollectionImpl();
							loaderResources.put(loaderSuffix, resourceCollection);
						}
						((ResourceCollectionImpl)resourceCollection).addAddedResource(resource);
					}
				}
			}
		}
		// Same grouping as above, but paths land in the collection's modified list.
		if(updatedResource!=null){
			for(List<String> list:updatedResource.values()){
				for(String path:list){
					IModelResource resource=new FileModelResource(path);
					String loaderSuffix=getModelResourceLoader(resource);
					if(loaderSuffix!=null){
						IResourceCollection resourceCollection=loaderResources.get(loaderSuffix);
						if(resourceCollection==null){
							resourceCollection=new ResourceCollectionImpl();
							loaderResources.put(loaderSuffix, resourceCollection);
						}
						((ResourceCollectionImpl)resourceCollection).addModifyedResource(resource);
					}
				}
			}
		}
		// Same grouping again, into the removed list; notifyResource calls with only this map set,
		// after the end event.
		if(removedResource!=null){
			for(List<String> list:removedResource.values()){
				for(String path:list){
					IModelResource resource=new FileModelResource(path);
					String loaderSuffix=getModelResourceLoader(resource);
					if(loaderSuffix!=null){
						IResourceCollection resourceCollection=loaderResources.get(loaderSuffix);
						if(resourceCollection==null){
							resourceCollection=new ResourceCollectionImpl();
							loaderResources.put(loaderSuffix, resourceCollection);
						}
						((ResourceCollectionImpl)resourceCollection).addRemoveedResource(resource);
					}
				}
			}
		}
		// Loaders run in the registry's suffix order, not in map order, and suffixes with no
		// collected resources are skipped.
		List<String>  loaderSuffixs=ModelLoaderRegistry.getInstance().getModelLoaderSuffix();
		for(String suffix:loaderSuffixs){
			if(loaderResources.containsKey(suffix)){
				List<IModelLoader> loaders=ModelLoaderRegistry.getInstance().getModelLoader(suffix);
				if(loaders!=null){
					// Every loader registered for a suffix receives the same collection object.
					for(IModelLoader loader:loaders){
						long beginTime = System.currentTimeMillis();
						// Throwable is caught per loader, so one failing loader is logged with the
						// paths it was given and the next loader still runs.
						try{							
							loader.load(loaderResources.get(suffix));
						} catch (Throwable e) {	
							IResourceCollection resources = loaderResources.get(suffix);
							IModelResource[] added = resources.addedModel();
							IModelResource[] modifyed = resources.modifiedModel();
							IModelResource[] removed = resources.removedModel();
							StringBuffer sb = new StringBuffer();
							if (added != null && added.length > 0) {
								sb.append("Added resource:\n");
								for (IModelResource resource : added) {
									sb.append("\t" + resource.getPath()).append('\n');
								}
							}
							if (modifyed != null && modifyed.length > 0) {
								sb.append("Updated resource:\n");
								for (IModelResource resource : modifyed) {
									sb.append("\t" + resource.getPath()).append('\n');
								}
							}
							if (removed != null && removed.length > 0) {
								sb.append("Removed resource:\n");
								for (IModelResource resource : removed) {
									sb.append("\t" + resource.getPath()).append('\n');
								}
							}
							logger.error(loader.getClass().getName() + ",load the resource collection '"+suffix+"' error.\n"+sb.toString(), e);
							// The finally block still runs on this continue, so elapsed time is
							// logged for failed loads as well as successful ones.
							continue;
						} finally {
							logger.info("Loader[{0}] load the resource collection ''{1}'' end in {2}ms.",
									new Object[]{loader.getClass().getName(),suffix,System.currentTimeMillis() - beginTime});
						}
					}
				}
			}
			
		}

	}
	/***
	 * 通知Contribution新增和删除消息
	 * @param addedContribution
	 * @param removedContribution
	 */
	private static void contributionNofity(List<String> addedContribution,
			List<String> removedContribution) {
		//防止后续得到的ContributionMetaData,在最新的依赖顺序中还没有被加入，因此需要先载入所有的Contribution对应的ContributionMetaData
		if(addedContribution!=null){		
			//存放依赖
			for(String contributionPath:addedContribution){
				// A locked contribution is skipped for everything here: metadata, config and
				// listener registration. The load loop below checks the lock again and fires
				// nothing for it.
				boolean hasLockFile=ResourceHelper.isLock(new File(contributionPath));
				if(hasLockFile){
					//文件锁，不通知
					continue;
				}
				// Metadata is read from the manifest only when none is registered for this path
				// yet; an existing entry is reused unchanged.
				ContributionMetaData metaData=ContributionMetaDataRegistry.getInstance().getContributionMetaData(contributionPath);
				if(metaData==null){
					File manifest=new File(contributionPath,"META-INF/MANIFEST.MF");
					if(manifest.exists()){
						metaData=ContributionMetaDataLoader.parseManifest(manifest);
						// As in ContributionMetaDataLoader, a manifest that fails to parse or has no
						// Bundle-SymbolicName registers nothing.
						if(metaData!=null&&metaData.getName()!=null){
							ContributionMetaDataRegistry.getInstance().registerContributionMetaData(contributionPath, metaData);
						}
					}else{
						// A missing manifest is only logged; config and listener setup for this
						// path still go ahead.
						logger.error("Contribution "+contributionPath+" has not define a metadata.");
					}
				}
				Configuration config=ContributionConfigRegistry.getInstance().getContributionConfig(contributionPath);
				if(config==null){
					// Config is loaded and registered only when the file exists and no config is
					// registered yet.
					File configFile=new File(contributionPath,"META-INF/contribution.eosinf");
					if(configFile.exists()){
						config=Configuration.initConfiguration(configFile);
						ContributionConfigRegistry.getInstance().registerContributionConfig(contributionPath, config);
					}
				}
				//去加载contribution listener
				List<IContributionListener> contributionListeners=ContributionListenerRegistry.getInstance().getContributionListeners(contributionPath);
				// Handler classes are instantiated only when no listener list exists for the path,
				// so a second add of a path that already has one registers no duplicates.
				if(contributionListeners==null){
					File contributionHandleFile=new File(contributionPath,"META-INF/handler-contribution.xml");
					if(contributionHandleFile.exists()){
						try {
							Document doc=XmlUtil.parseFile(contributionHandleFile.getPath());
							NodeList nodeList=XmlUtil.findNodes(doc.getDocumentElement(), "handler");
							for(int i=0;i<nodeList.getLength();i++){
								Node node=nodeList.item(i);
								String handleClass=XmlUtil.getAttrValue((Element)node, "handle-class");
								try{
									// Classes load through the thread's context class loader and
									// need a no-argument constructor for newInstance.
									Class clazz=Thread.currentThread().getContextClassLoader().loadClass(handleClass);
									Object obj=clazz.newInstance();
									// Instances that do not implement IContributionListener are
									// not registered and show up only in trace logging.
									if(obj instanceof IContributionListener){
										if(logger.isTraceEnabled()){
											logger.trace("Register contribution listener "+clazz.getName());
										}
										ContributionListenerRegistry.getInstance().registerContributionListener(contributionPath,(IContributionListener)obj);
									}else{
										if(logger.isTraceEnabled()){
											logger.trace("The contribution listener '"+clazz.getCanonicalName()+"' isn't the instance of IContributionListener.class");
										}
									}
								}catch(Exception e){
									if(logger.isErrorEnabled()){
										logger.error("Instance the contribution listener in contribution path '"+contributionPath+"' error.",e);
									}
								}
							}
						} catch (Throwable e) {							
							// This outer catch covers a file that fails to parse and stops
							// handling for that file only.
							if(logger.isErrorEnabled()){
								logger.error("Parse the contribution listener file of '"+contributionPath+"' error.",e);
							}
						}
					}	
				}
			}
		}
		// The loaded-contribution list is read after the registration loop, and both sorts below
		// use it as their reference.
		List<ContributionMetaData> metaDatas=new ArrayList<ContributionMetaData>();
		ContributionMetaData[] allMetaDatas=ContributionMetaDataManager.getLoadedContributions();
		for(ContributionMetaData metaData:allMetaDatas){
			metaDatas.add(metaData);
		}
		//一、load新增的metadata
		if(addedContribution!=null){
			// Added paths fire load in the order sortContributions returns for them against the
			// loaded metadata.
			List<String> sortPath=ContributionHelper.sortContributions(addedContribution, metaDatas);
			//先加载
			for(String contributionPath:sortPath){
				boolean hasLockFile=ResourceHelper.isLock(new File(contributionPath));
				if(hasLockFile){
					//文件锁，不通知
					continue;
				}
				ContributionListenerManager.fireLoad(contributionPath);
			}
		}
		//二、删除contribution
		if(removedContribution!=null){
			List<String> removeSortPath=ContributionHelper.sortContributions(removedContribution, metaDatas);
			//先卸载依赖的
			for(int i=removeSortPath.size();i>0;i--){
				ContributionListenerManager.fireUnLoad(removeSortPath.get(i-1));
			}
		}
		
	}
	
	
	/**
	 * Fires load-finish for each added path in the same sorted order as the load calls, using a
	 * fresh snapshot of loaded contributions.
	 */
	private static void contributionLoadFinishNofity(List<String> addedContribution){
		List<ContributionMetaData> metaDatas=new ArrayList<ContributionMetaData>();
		ContributionMetaData[] allMetaDatas=ContributionMetaDataManager.getLoadedContributions();
		for(ContributionMetaData metaData:allMetaDatas){
			metaDatas.add(metaData);
		}
		//一、load新增的metadata
		if(addedContribution!=null){
			List<String> sortPath=ContributionHelper.sortContributions(addedContribution, metaDatas);
			//先加载
			for(String contributionPath:sortPath){
				ContributionListenerManager.fireLoadFinish(contributionPath);
			}
		}
	}

}
