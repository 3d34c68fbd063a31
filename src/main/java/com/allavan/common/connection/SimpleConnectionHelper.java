/*
 * Resolves a named data source from DataSourceCache and opens a JDBC connection for it through
 * ConnectionFactory, passing the current synchronization manager. The no-argument getConnection
 * delegates with the default name, the named overload rejects blank names and looks the data
 * source up, and doInGetConnection creates the connection. When no Spring transaction
 * synchronization is active, doInGetConnection also applies the isolation level cached for that
 * name, unless it equals the default.
 */
package com.allavan.common.connection;

import com.allavan.infra.connection.ConnectionFactory;
import com.allavan.infra.connection.ISynchronizationManager;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.peldelia.common.connection.impl.SynchronizationManagers;
import com.peldelia.ext.common.connection.ExceptionConstant;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * ClassName:SimpleConnectionHelper <br/>
 * Function: jdbc连接的帮助类. <br/>
 * Reason: 这个类只能获得事务管理器的连接。 <br/>
 * 
 */
public class SimpleConnectionHelper {
    private static final Logger logger = TraceLoggerFactory.getLogger(SimpleConnectionHelper.class);

    /**
     * doInGetConnection:获得数据库连接。 <br/>
     * 
     * @param dataSource
     *            ：数据源
     * @return 数据库连接，如果连接不可用会抛出异常
     */
    static java.sql.Connection doInGetConnection(String dataSourceName, DataSource dataSource) {
        // A name with no cached data source ends here as an EOSRuntimeException carrying the name,
        // so callers never receive a null connection from a failed lookup.
        if (dataSource == null) {
            // 找不到数据源[{0}]
            throw new EOSRuntimeException(ExceptionConstant.CANNOT_FOUND_DATASOURCE_13102001,
                    new String[] { dataSourceName });
        }
        java.sql.Connection conn = null;
        // The synchronization manager is fetched on each call and handed to the factory together
        // with the data source.
        ISynchronizationManager synchronizationManager = SynchronizationManagers.getSynchronizationManager();
        conn = ConnectionFactory.createConnection(dataSource, synchronizationManager);
        // With Spring synchronization active, the connection's isolation is left exactly as the
        // factory returned it.
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            int transactionIsolation = DataSourceCache.getTransactionIsolation(dataSourceName);
            // An isolation equal to DataSourceCache.DEFAULT_TRANSACTION_ISOLATION skips the driver
            // call entirely.
            if (transactionIsolation != DataSourceCache.DEFAULT_TRANSACTION_ISOLATION) {
                try {
                    // 设置数据库的事务隔离级别只对非spring管理的事务起作用
                    conn.setTransactionIsolation(transactionIsolation);
                } catch (SQLException e) {// 这里如果出现异常，则打印错误日志返回连接
                    // The failure is only logged, and the connection is still returned with
                    // whatever isolation the driver already had.
                    logger.error("set Transaction Isolation has error.", e);
                }
            }
        }
        return conn;
    }

    /**
     * getConnection:获得数据库连接，当使用jdbc连接的时候请使用此方法进行连接的获取。 <br/>
     * 
     * @return 数据库连接
     */
    public static java.sql.Connection getConnection(String dataSourceName) {
        // A whitespace-only name such as "  " trims to length 0 and is rejected here, before any
        // cache lookup.
        if ((dataSourceName == null) || (dataSourceName.trim().length() == 0)) {
            throw new NullPointerException("The datasource name is blank.");
        }
        DataSource dataSource = DataSourceCache.getDataSource(dataSourceName);
        return doInGetConnection(dataSourceName, dataSource);
    }

    /**
     * getConnection:获得默认数据库连接，当使用jdbc连接的时候请使用此方法进行连接的获取。 <br/>
     * 
     * @return 数据库连接
     */

    public static java.sql.Connection getConnection() {
        // Same path as the named overload, using the cache's default name.
        return getConnection(DataSourceCache.DEFAULT_DATASOURCE_NAME);
    }
}
