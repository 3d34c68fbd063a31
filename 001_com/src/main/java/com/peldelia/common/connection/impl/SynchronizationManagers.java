package com.peldelia.common.connection.impl;

import com.allavan.infra.connection.ISynchronizationManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * Gives the synchronization manager in use: Spring's transaction synchronization, which both
 * the data source and the JTA transaction managers bind their connections to.
 */
public class SynchronizationManagers {

	private static final ISynchronizationManager SPRING = new ISynchronizationManager() {
		public Connection getConnection(DataSource dataSource) throws SQLException {
			return new TransactionAwareDataSourceProxy(dataSource).getConnection();
		}
	};

	private SynchronizationManagers() {
	}

	public static ISynchronizationManager getSynchronizationManager() {
		return SPRING;
	}
}
