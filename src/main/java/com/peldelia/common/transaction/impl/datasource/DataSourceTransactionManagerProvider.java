/*
 * Builds a Spring DataSourceTransactionManager in the constructor and binds it to one data source
 * when afterPropertiesSet runs. The data source name comes from the configuration group, falling
 * back to the cache's default name. If the cache has no data source under that name, the inherited
 * manager field is cleared instead of being initialized.
 */
package com.peldelia.common.transaction.impl.datasource;

import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.transaction.AbstractTransactionManagerProvider;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * ClassName:DataSourceTransactionManagerProvider <br/>
 * Function: 数据源事务管理器整合到系统中. <br/>
 */
public class DataSourceTransactionManagerProvider extends AbstractTransactionManagerProvider {
    public static final String DATA_SOURCE = "datasource";

    public DataSourceTransactionManagerProvider() {
        tm = new DataSourceTransactionManager();
    }

    public void afterPropertiesSet() {
        // The superclass setup runs first; the code below then reads configGroup.
        super.afterPropertiesSet();
        DataSourceTransactionManager dsm = (DataSourceTransactionManager) tm;
        String alias = configGroup.getDataSourceName();
        if (alias == null) {
            alias = DataSourceCache.DEFAULT_DATASOURCE_NAME;
        }
        DataSource dataSource = DataSourceCache.getDataSource(alias);
        if (dataSource == null) {
            // Clearing tm marks this alias as unusable; the set provider skips any alias whose
            // provider yields a null manager.
            tm = null;
        } else {
            dsm.setDataSource(dataSource);
            dsm.afterPropertiesSet();
        }
    }
}
