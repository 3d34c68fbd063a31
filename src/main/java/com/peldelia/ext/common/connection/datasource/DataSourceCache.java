/*
 * Keeps process-wide registries, keyed by data source name, of wrapped data sources and of
 * per-source transaction isolation levels, held in concurrent maps behind static methods.
 * putDataSource first asks an UnconfirmedDataSource to confirm the source. On success the
 * underlying source is stored, otherwise the unconfirmed wrapper itself is, and either way the
 * stored value is a DataSourceWrapper tagged with the name. Lookups of unknown names give null or
 * the default isolation, and clear empties both maps.
 */
package com.peldelia.ext.common.connection.datasource;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.connection.impl.datasource.ext.UnconfirmedDataSource;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 数据源缓存管理
 */
public class DataSourceCache {

    /** 默认的数据源名称 **/
    public static final String DEFAULT_DATASOURCE_NAME = "default";

    /** 每个分布式应用唯一的数据源名称 **/
    public static final String UNIQUE_DATASOURCE_NAME = "EOS-Unique";

    // datasource name,dataSource
    private static Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

    // ds name, isolation
    private static Map<String, Integer> dsTransactionIsolations = new ConcurrentHashMap<String, Integer>();

    /**
     * Returned by getTransactionIsolation for any name with no stored level.
     */
    public static final int DEFAULT_TRANSACTION_ISOLATION = -1;

    private static Logger logger = TraceLoggerFactory
            .getLogger(DataSourceCache.class);

    /** 获取数据源 **/
    public static DataSource getDataSource(String dataSourceName) {
        DataSource result = dataSources.get(dataSourceName);
        if (result == null) {
            logger.info("cannot found datasource with name '" + dataSourceName + "'!");
        }
        return result;
    }

    /** 添加数据源 **/
    public static void putDataSource(String dataSourceName, DataSource dataSource) {

		// A null source is ignored, which leaves any existing entry for that name in place.
		if (dataSource == null)
			return;

		UnconfirmedDataSource unconfirmedDataSource = new UnconfirmedDataSource(dataSourceName, dataSource);
		if (unconfirmedDataSource.confirm()) {
			dataSource = unconfirmedDataSource.getTargetDataSource();
		} else {
			dataSource = unconfirmedDataSource;
		}

		DataSourceWrapper dataSourceWrapper = null;
		// An existing DataSourceWrapper is reused rather than wrapped again, but it is renamed and
		// re-tagged with the name given here.
		if (dataSource instanceof DataSourceWrapper) {
			dataSourceWrapper = (DataSourceWrapper) dataSource;
		} else {
			dataSourceWrapper = new DataSourceWrapper(dataSource, dataSourceName);
		}
		dataSourceWrapper.setDataSourceName(dataSourceName);

		dataSourceWrapper.addAttribute(DataSourceWrapper.DATASOURCE_ATTRIBUTE_NAME, dataSourceName);

        // Replaces any earlier entry stored under the same name.
        dataSources.put(dataSourceName, dataSourceWrapper);
    }

	/** 删除数据源 **/
    public static void removeDataSource(String dataSourceName) {
        dataSources.remove(dataSourceName);
    }

    /** 获取数据源名称列表 **/
    public static String[] toAliasArray() {
        // Returns a new array each time, so later puts or removes do not change an array already
        // returned.
        return dataSources.keySet().toArray((new String[0]));
    }

    /** 获取数据源列表 **/
    public static DataSource[] toDataSourceArray() {
        return dataSources.values().toArray((new DataSource[0]));
    }

    /** 设置数据源的事务隔离级别 **/
    public static void putTransactionIsolation(String dataSourceName, int isolation) {
        dsTransactionIsolations.put(dataSourceName, isolation);
    }

    /** 获取数据源的事务隔离级别 **/
    public static int getTransactionIsolation(String dataSourceName) {
        if (dsTransactionIsolations.containsKey(dataSourceName)) {
            return dsTransactionIsolations.get(dataSourceName);
        }
        return DEFAULT_TRANSACTION_ISOLATION;
    }

    public static void clear() {
        dataSources.clear();
        dsTransactionIsolations.clear();
    }

}
