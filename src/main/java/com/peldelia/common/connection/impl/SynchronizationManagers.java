/*
 * Supplies one shared ISynchronizationManager whose connections come through Spring's
 * TransactionAwareDataSourceProxy.
 */
package com.peldelia.common.connection.impl;

import com.allavan.infra.connection.ISynchronizationManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * 提供所用的同步管理器：Spring的事务同步，数据源事务管理器与JTA事务管理器都把连接绑定在其上。
 */
public class SynchronizationManagers {

	private static final ISynchronizationManager SPRING = new ISynchronizationManager() {
		public Connection getConnection(DataSource dataSource) throws SQLException {
			// A new proxy wraps the data source on each call; the connection joins any
			// Spring-managed transaction bound to that data source, and closing it releases a
			// bound connection rather than closing it.
			return new TransactionAwareDataSourceProxy(dataSource).getConnection();
		}
	};

	private SynchronizationManagers() {
	}

	public static ISynchronizationManager getSynchronizationManager() {
		return SPRING;
	}
}
