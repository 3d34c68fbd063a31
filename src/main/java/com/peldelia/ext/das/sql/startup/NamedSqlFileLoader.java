/*
 * Keeps the file cache of .namingsql resources in step with each batch of added, modified and
 * removed resources. After a batch that touched at least one such file, it refreshes the shared
 * SQL map client once while holding the DAS write lock.
 */
package com.peldelia.ext.das.sql.startup;

import com.peldelia.das.sql.impl.SqlMapClientManager;
import com.peldelia.ext.das.common.DASLock;
import com.peldelia.ext.das.common.fileloader.DASFileCacher;
import com.peldelia.ext.runtime.resource.loader.AbstractBatchModelLoader;
import com.peldelia.ext.runtime.resource.loader.IModelLoader;
import com.peldelia.ext.runtime.resource.model.IModelResource;

import java.io.File;

public class NamedSqlFileLoader extends AbstractBatchModelLoader implements
		IModelLoader {
	
	/**
	 * Set while a batch touches any .namingsql file, and cleared in the finally block, so the next
	 * batch starts clear even if the refresh threw.
	 */
	private boolean needLoad;

	public void doLoad(IModelResource[] addedResource,
			IModelResource[] modifiedResource, IModelResource[] removedResource) {
		for(IModelResource resource:addedResource){
			String path = resource.getPath();
			if(path.endsWith(".namingsql")){
				File file = new File(path);
				DASFileCacher.putFile(file, DASFileCacher.NAMED_SQL);
				needLoad = true;
			}
		}
		for(IModelResource resource:modifiedResource){
			String path = resource.getPath();
			if(path.endsWith(".namingsql")){
				File file = new File(path);
				DASFileCacher.putFile(file, DASFileCacher.NAMED_SQL);
				needLoad = true;
			}
		}
		// Removed files are dropped from the cache with the same suffix test, so a removal also
		// counts as a change that needs a refresh.
		for(IModelResource resource:removedResource){
			String path = resource.getPath();
			if(path.endsWith(".namingsql")){
				File file = new File(path);
				DASFileCacher.removeFile(file, DASFileCacher.NAMED_SQL);
				needLoad = true;
			}
		}
		// The refresh runs at most once per batch and after every cache update. For example, three
		// added files plus one removed file cause one refresh, not four.
		if(needLoad){
			DASLock.write_lock();
			try {
				SqlMapClientManager.INSTANCE.refresh();
			} finally {
				needLoad = false;
				DASLock.write_unlock();
			}
		}
	}

}
