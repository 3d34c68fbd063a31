package com.peldelia.common.connection.impl.datasource.ext;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.l7e.ImprimaturMgr;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * A data source whose database the licence has not confirmed. confirm() checks the database
 * through ImprimaturMgr; until it succeeds, this data source answers as UnlicensedDataSource
 * (error 13102002 naming the data source), and every getConnection checks again.
 */
public class UnconfirmedDataSource extends UnlicensedDataSource {

	private static final Logger logger = TraceLoggerFactory.getLogger(UnconfirmedDataSource.class);

	/** Licence component that the database product is checked against. */
	private static final String COMPONENT = "database";

	private final String dataSourceName;

	private final DataSource targetDataSource;

	private volatile boolean confirmed;

	public UnconfirmedDataSource(String dataSourceName, DataSource targetDataSource) {
		super(dataSourceName);
		this.dataSourceName = dataSourceName;
		this.targetDataSource = targetDataSource;
	}

	public DataSource getTargetDataSource() {
		return targetDataSource;
	}

	/**
	 * Opens a connection and asks ImprimaturMgr.checkComponent whether its database is licensed.
	 * Any failure, a missing licence file among them, counts as a refusal.
	 */
	public boolean confirm() {
		if (confirmed) {
			return true;
		}
		Connection conn = null;
		try {
			conn = targetDataSource.getConnection();
			confirmed = ImprimaturMgr.checkComponent(COMPONENT, conn);
		} catch (Throwable e) {
			logger.error("cannot confirm the licence of datasource '" + dataSourceName + "': " + e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("close error." + e);
				}
			}
		}
		return confirmed;
	}

	public Connection getConnection() throws SQLException {
		if (confirm()) {
			return targetDataSource.getConnection();
		}
		return super.getConnection();
	}

	public Connection getConnection(String username, String password) throws SQLException {
		if (confirm()) {
			return targetDataSource.getConnection(username, password);
		}
		return super.getConnection(username, password);
	}
}
