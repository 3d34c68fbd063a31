/*
 * Gets a JDBC connection from the given synchronization manager, so a caller inside a transaction
 * gets that transaction's connection. Any SQLException is wrapped in Spring's unchecked
 * CannotGetJdbcConnectionException.
 */
package com.allavan.infra.connection;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.CannotGetJdbcConnectionException;

/**
 * Creates connections through a synchronization manager.
 */
public class ConnectionFactory {

	private ConnectionFactory() {
	}

	/**
	 * A SQLException is rethrown unchecked.
	 */
	public static Connection createConnection(DataSource dataSource, ISynchronizationManager synchronizationManager) {
		try {
			return synchronizationManager.getConnection(dataSource);
		} catch (SQLException e) {
			throw new CannotGetJdbcConnectionException("Failed to obtain JDBC Connection", e);
		}
	}
}
