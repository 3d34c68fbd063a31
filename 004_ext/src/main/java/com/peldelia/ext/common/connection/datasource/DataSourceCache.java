package com.peldelia.ext.common.connection.datasource;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.connection.impl.datasource.ext.UnconfirmedDataSource;
import com.peldelia.ext.infra.connection.DataSourceWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public class DataSourceCache {

  public static final String DEFAULT_DATASOURCE_NAME = "default";
  public static final String UNIQUE_DATASOURCE_NAME = "EOS-Unique";
  /**
   * Both maps are ConcurrentHashMap, so a null name, or a null isolation key, throws
   * NullPointerException.
   */
  private static Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();
  private static Map<String, Integer> dsTransactionIsolations = new ConcurrentHashMap<String, Integer>();
  public static final int DEFAULT_TRANSACTION_ISOLATION = -1;
  private static Logger logger = TraceLoggerFactory.getLogger(DataSourceCache.class);

  public static DataSource getDataSource(String dataSourceName) {
    // A miss is logged at info level and returns null, so callers must handle null.
    DataSource result = dataSources.get(dataSourceName);
    if (result == null) {
      logger.info("cannot found datasource with name '" + dataSourceName + "'!");
    }
    return result;
  }

  public static void putDataSource(String dataSourceName, DataSource dataSource) {
    // A null data source is ignored and leaves any existing entry under that name in place.
    if (dataSource == null)
      return;

    // If confirm() succeeds the unwrapped target is cached; otherwise the UnconfirmedDataSource
    // wrapper itself is kept.
    UnconfirmedDataSource unconfirmedDataSource = new UnconfirmedDataSource(dataSourceName, dataSource);
    final DataSource targetDataSource;
    if (unconfirmedDataSource.confirm()) {
      targetDataSource = unconfirmedDataSource.getTargetDataSource();
    } else {
      targetDataSource = unconfirmedDataSource;
    }

    // The stored entry is always a DataSourceWrapper tagged with datasource_name. Putting the same
    // name again replaces it.
    final DataSourceWrapper dataSourceWrapper = new DataSourceWrapper(targetDataSource, dataSourceName);
    dataSourceWrapper.addAttribute("datasource_name", dataSourceName);
    dataSources.put(dataSourceName, dataSourceWrapper);
  }

  public static void removeDataSource(String dataSourceName) {
    dataSources.remove(dataSourceName);
  }

  public static String[] toAliasArray() {
    return dataSources.keySet().toArray(new String[0]);
  }

  public static DataSource[] toDataSourceArray() {
    return dataSources.values().toArray(new DataSource[0]);
  }

  public static void putTransactionIsolation(String dataSourceName, int isolation) {
    dsTransactionIsolations.put(dataSourceName, isolation);
  }

  /**
   * -1 means no isolation was recorded for this name.
   */
  public static int getTransactionIsolation(String dataSourceName) {
    if (dsTransactionIsolations.containsKey(dataSourceName)) {
      return dsTransactionIsolations.get(dataSourceName).intValue();
    }

    return DEFAULT_TRANSACTION_ISOLATION;
  }

  public static void clear() {
    dataSources.clear();
    dsTransactionIsolations.clear();
  }
}
