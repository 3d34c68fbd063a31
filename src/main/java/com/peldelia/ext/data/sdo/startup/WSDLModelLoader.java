/*
 * Defines SDO types from WSDL resources after XSD loading has finished, since WSDL types may
 * depend on XSD types. For each batch it removes the types of removed resources and clears their
 * web-service client cache entries. It then defines types for added resources, and finally
 * redefines types for modified resources with type override on. A per-URL record of the defined
 * type names lets later removals and modifications undo the earlier definitions.
 */
package com.peldelia.ext.data.sdo.startup;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.ClassUtil;
import com.peldelia.data.sdo.impl.helper.TypeHelperImpl;
import com.peldelia.ext.data.sdo.helper.ExtendedXSDHelper;
import com.peldelia.ext.runtime.resource.loader.AbstractBatchModelLoader;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import commonj.sdo.Type;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WSDLModelLoader extends AbstractBatchModelLoader implements IModelLoader {
	
	private static final Logger logger = TraceLoggerFactory.getLogger(WSDLModelLoader.class);
	/**
	 * Maps a WSDL URL to the names of the types it defined, each in "uri#name" form.
	 */
	private static Map<URL,List<String>> resourceTypesCache = new HashMap<URL,List<String>>();
	
	public void doLoad(IModelResource[] addedResource,
			IModelResource[] modifiedResource, IModelResource[] removedResource) {
		// Polls every two seconds until the XSD loader reports that it has finished. An interrupt
		// is swallowed, and the loop keeps waiting.
		while(!XSDModelLoader.isLoadFinished()){
			try {
				Thread.currentThread();
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
		//wsdl的加载需放在xsd之后
		load(addedResource,modifiedResource,removedResource);
	}
	
	private void load(IModelResource[] addedResource, IModelResource[] modifiedResource, IModelResource[] removedResource){
		if(logger.isDebugEnabled()){
			logger.debug("the WSDLModelLoader will be work!");
		}
		if(removedResource!=null){
			for(IModelResource removed:removedResource){
				// If a removed URL has no record, removeTypes receives null from the map.
				TypeHelperImpl.removeTypes(resourceTypesCache.remove(removed.getURL()));
				try {
					// The cache entry is cleared by reflection. Any Throwable is logged, so one
					// failure doesn't stop the remaining removals.
					ClassUtil.invokeMethod("com.peldelia.ext.infra.wsclient.WSDLCache", "removeWSDLCache", new Object[]{removed.getURL()});
				} catch (Throwable e) {
					logger.error("remove " + removed.getURL() + " error", e);
				}
			}
		}
		
		if(addedResource!=null){
			for(int i=0;i<addedResource.length;i++){
				URL url = addedResource[i].getURL();
				// Added resources are not wrapped in a try, so a failing definition ends the whole
				// batch.
				List<Type> types = ExtendedXSDHelper.eINSTANCE.defineWithWSDL(url);
				List<String> typeNames = new ArrayList<String>(types.size());
		        for(Type type:types){
		        	// For example, a type with URI "urn:a" and name "Order" is recorded as
		        	// "urn:a#Order".
		        	typeNames.add(type.getURI()+"#"+type.getName());
		        }
		        resourceTypesCache.put(url,typeNames);
			}
		}
		// Override is on only while modified resources are redefined, and it is turned off in
		// finally even if a definition throws.
		TypeHelperImpl.setOverride(true);
        try{
		if(modifiedResource!=null){
			for(int i=0;i<modifiedResource.length;i++){
				URL url = modifiedResource[i].getURL();
				// The old types of the URL are removed before redefining, so types that are no
				// longer in the WSDL don't remain.
				TypeHelperImpl.removeTypes(resourceTypesCache.remove(url));
				List<Type> types = ExtendedXSDHelper.eINSTANCE.defineWithWSDL(url);
				List<String> typeNames = new ArrayList<String>(types.size());
		        for(Type type:types){
		        	typeNames.add(type.getURI()+"#"+type.getName());
		        }
		        resourceTypesCache.put(url,typeNames);
		        //刷新WSDL缓存
		        try {
					ClassUtil.invokeMethod("com.peldelia.ext.infra.wsclient.WSDLCache", "removeWSDLCache", new Object[]{url});
				} catch (Throwable e) {
					logger.error("remove " + url + " error", e);
				}
			}
		}
        }finally{
        	TypeHelperImpl.setOverride(false);
        }
        if(logger.isInfoEnabled()){
        	logger.info("the XSDModelLoader finish the work!");
        }
	}
}
