/*
 * Loads SDO types from XSD resources on a background thread. It tracks by URL which types each
 * resource defined, so a removal or reload can undo them. A static flag tells other loaders, which
 * poll isLoadFinished, whether any scheduled batch is still running. Each doLoad raises a pending
 * counter and clears the flag. When a batch ends, the counter drops, and the flag is set again
 * once it reaches zero.
 */
package com.peldelia.ext.data.sdo.startup;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.data.sdo.impl.helper.TypeHelperImpl;
import com.peldelia.ext.data.sdo.helper.ExtendedXSDHelper;
import com.peldelia.ext.runtime.resource.loader.AbstractBatchModelLoader;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import commonj.sdo.Type;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XSDModelLoader extends AbstractBatchModelLoader implements IModelLoader {
	
	private static final Logger logger = TraceLoggerFactory.getLogger(XSDModelLoader.class);
	
	/**
	 * Starts true, so callers that check before any batch is scheduled don't wait. It is volatile
	 * so that polling threads see changes made by the loader thread.
	 */
	private static volatile boolean loadFinished = true;
	
	/**
	 * Number of batches scheduled by doLoad whose load has not ended yet; guarded by the class.
	 */
	private static int pendingLoads = 0;
	
	/**
	 * Maps an XSD URL to the names of the types it defined, each in "uri#name" form.
	 */
	private static Map<URL,List<String>> resourceTypesCache = new HashMap<URL,List<String>>();
	
	/**
	 * Searches every URL's list linearly for an exact "uri#name" match and returns null if no
	 * resource defined that type.
	 */
	public static URL getModelURL(String type){
		Iterator<URL> ite = resourceTypesCache.keySet().iterator();
		while(ite.hasNext()){
			URL url = ite.next();
			List<String> types = resourceTypesCache.get(url);
			for(String t:types){
				if(t.equals(type)){
					return url;
				}
			}
		}
		return null;
	}
	
	public void doLoad(IModelResource[] addedResource,
			IModelResource[] modifiedResource, IModelResource[] removedResource) {
		// The counter and flag change before the thread starts, so isLoadFinished is already false
		// when doLoad returns.
		synchronized(XSDModelLoader.class){
			pendingLoads++;
			loadFinished = false;
		}
		final IModelResource[] added = addedResource;
		final IModelResource[] modified = modifiedResource;
		final IModelResource[] removed = removedResource;
		// The load runs on a thread named LoadXSD after a one-second pause, so doLoad returns
		// without waiting for the types.
		Thread thread = new Thread(new Runnable(){
			public void run(){
				
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				load(added,modified,removed);
			}
		});
		thread.setName("LoadXSD");
		thread.start();
	}
	
	/**
	 * Synchronized on the loader instance, so batches of one loader run one at a time in whatever
	 * order their threads get the lock.
	 */
	private synchronized void load(IModelResource[] addedResource, IModelResource[] modifiedResource, IModelResource[] removedResource){
		try{
		if(logger.isDebugEnabled()){
			logger.debug("the XSDModelLoader will be work!");
		}
		if(removedResource!=null){
			for(IModelResource removed:removedResource){
				//删除模型
				TypeHelperImpl.removeTypes(resourceTypesCache.remove(removed.getURL()));
			}
		}
		
		// Added resources are defined without override, and modified resources are redefined with
		// override on. The two XSDs skipped when adding are therefore still handled when modified.
		loadXSD(addedResource,true);
		TypeHelperImpl.setOverride(true);
        try{
        	loadXSD(modifiedResource,false);
        }finally{
        	TypeHelperImpl.setOverride(false);
        }
        if(logger.isDebugEnabled()){
        	logger.debug("the XSDModelLoader finish the work!");
        }
		}finally{
			// Set in finally so waiting loaders are released even if loading throws, but only once
			// no other batch is still pending.
			synchronized(XSDModelLoader.class){
				// For example, with two batches pending, the first to finish leaves the count at 1
				// and the flag false, and the second brings it to 0 and sets the flag true.
				loadFinished = --pendingLoads == 0;
			}
		}
	}
	
	/**
	 * The array must not be null, since it is iterated directly. A failure in one resource is
	 * logged and the loop moves on, and each opened stream is closed in finally.
	 */
	private static void loadXSD(IModelResource[] resources, boolean isAdd){
		for(IModelResource resource:resources){
			if(isAdd){
				//新增时跳过com/peldelia/das/criteria.xsd和com/peldelia/das/datatype.xsd
				String uri = resource.getURI();
				if(uri.equals("com/peldelia/das/criteria.xsd") || uri.equals("com/peldelia/das/datatype.xsd")){
					continue;
				}
			}
			String fileName = resource.getPath();
			InputStream inputStream = null;
			try{
				inputStream = resource.getInputStream();
		        if(logger.isDebugEnabled()){
		        	logger.debug("the file ["+fileName+"] will be loaded!");
		        }
		        // The types from the previous load of this URL are removed first, so reloading
		        // replaces them instead of adding to them.
		        TypeHelperImpl.removeTypes( resourceTypesCache.remove(resource.getURL()));
		        List<Type> types = ExtendedXSDHelper.eINSTANCE.define(inputStream,resource.getURL().toExternalForm());
		        List<String> typeNames = new ArrayList<String>(types.size());
		        for(Type type:types){
		        	typeNames.add(type.getURI()+"#"+type.getName());
		        }
		        resourceTypesCache.put(resource.getURL(),typeNames);
		        if(logger.isDebugEnabled()){
		        	logger.debug("the file ["+fileName+"] has been loaded!");
		        }
			}catch(Throwable e){
				logger.error("the file ["+fileName+"] being loaded has error!", e);
			}finally{
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("the file ["+fileName+"]'s InputStream closed has error!", e);
					}
				}
			}
		}
	}

	public static boolean isLoadFinished() {
		return loadFinished;
	}

	/**
	 * Sets the flag directly without changing the pending counter; the next batch to end
	 * overwrites it.
	 */
	public static void setLoadFinished(boolean loadFinished) {
		XSDModelLoader.loadFinished = loadFinished;
	}
}
