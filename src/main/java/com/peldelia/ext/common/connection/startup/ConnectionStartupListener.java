package com.peldelia.ext.common.connection.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.peldelia.common.connection.impl.CacheUtil;
import com.peldelia.common.connection.impl.datasource.ext.UnconfirmedDataSource;
import com.peldelia.ext.common.connection.datasource.C3P0DataSourceProvider;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

import javax.sql.DataSource;

/**
 * 数据库连接池相关资源释放。
 */
public class ConnectionStartupListener implements IRuntimeListener {

	private static final Logger logger = TraceLoggerFactory.getLogger(ConnectionStartupListener.class); 

	public ConnectionStartupListener() {
		super();
	}

	/**
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
	}

	/**
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		logger.info("destory datasource resource.");
		// Each cached entry may be wrapped by DataSourceWrapper (once by the factory, once by the
		// cache), by UnconfirmedDataSource and by the c3p0 proxy. All layers are peeled so that the
		// pooled c3p0 instance itself is what gets destroyed.
		DataSource[] dses = DataSourceCache.toDataSourceArray();
		for (DataSource ds : dses) {
			while (ds instanceof DataSourceWrapper || ds instanceof UnconfirmedDataSource) {
				ds = ds instanceof DataSourceWrapper ? ((DataSourceWrapper) ds).getTargetDataSource()
						: ((UnconfirmedDataSource) ds).getTargetDataSource();
			}
			if (ds instanceof C3P0DataSourceProvider.DataSourceProxy) {
				ds = ((C3P0DataSourceProvider.DataSourceProxy) ds).getTargetDataSource();
			}
			// A failure on one data source is only logged and the loop goes on, so the cache is
			// still cleared below even if some pools fail to close.
			try {
				if (ds instanceof ComboPooledDataSource) {
					logger.info("destory c3p0 datasource.");
					DataSources.destroy(ds);
				}
			} catch (Throwable e) {
				logger.error("destroy datasource. ", e);	
			}
		}
		DataSourceCache.clear();
		
		CacheUtil.clearAllCache();
	}

}
