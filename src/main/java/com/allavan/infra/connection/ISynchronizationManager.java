package com.allavan.infra.connection;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Binds connections to the current transaction.
 */
public interface ISynchronizationManager {

	/**
	 * @return inside a transaction on this data source, that transaction's connection; else a new
	 *         one. Closing it releases it without ending the transaction.
	 */
	public Connection getConnection(DataSource dataSource) throws SQLException;
}
