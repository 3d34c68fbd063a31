package com.peldelia.ext.common.connection.datasource;

import com.allavan.common.connection.mbean.DataSourceConfigModel;
import com.peldelia.common.connection.impl.datasource.JNDIDataSourceProvider;

import javax.sql.DataSource;

public class DataSourceFactory {

  private static IDataSourceProvider getDataSourceProvider(DataSourceConfigModel.DataSourceItem dataSourceItem) {
    IDataSourceProvider o = null;
    // Only JNDI and C3P0 items are handled. Any other item type leaves o null, so configure throws
    // NullPointerException.
    if (dataSourceItem instanceof DataSourceConfigModel.JndiDataSourceItem) {
      o = new JNDIDataSourceProvider();
    } else if (dataSourceItem instanceof DataSourceConfigModel.C3p0DataSourceItem) {
      o = new C3P0DataSourceProvider();
    }
    o.configure(dataSourceItem);
    return o;
  }

  /**
   * 根据DataSourceItem获取相应的数据源。
   *
   * @param dataSourceItem - 数据源对应的配置信息。
   * @return  返回数据源。
   */

  public static DataSource getDataSource(DataSourceConfigModel.DataSourceItem dataSourceItem) {
    // A new provider is built and configured on every call; for C3P0 items each call creates a
    // separate pool.
    IDataSourceProvider dsp = getDataSourceProvider(dataSourceItem);
    return dsp.getDataSource();
  }
}
