/*
 * Puts a licence check in front of a target data source: both getConnection methods hand out
 * target connections only once confirm succeeds, otherwise falling back to UnlicensedDataSource.
 */
package com.peldelia.common.connection.impl.datasource.ext;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.l7e.ImprimaturMgr;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 许可尚未确认其数据库的数据源。confirm()通过ImprimaturMgr检查数据库；在检查通过之前，本数据源的
 * 行为同UnlicensedDataSource（以13102002报错，消息中带数据源名），每次getConnection都会重新检查。
 */
public class UnconfirmedDataSource extends UnlicensedDataSource {

	private static final Logger logger = TraceLoggerFactory.getLogger(UnconfirmedDataSource.class);

	/** 检查数据库产品时所对照的许可组件 */
	private static final String COMPONENT = "database";

	private final String dataSourceName;

	private final DataSource targetDataSource;

	/**
	 * Once true it stays true, since the check runs only while it is false; later calls then skip
	 * the test connection.
	 */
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
	 * 打开一个连接，由ImprimaturMgr.checkComponent判断其数据库是否获得许可。
	 * 任何失败（包括缺少许可文件）都视为拒绝。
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
					// The test connection is closed whatever the outcome; a close failure is
					// logged and does not change the result.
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
		// The check always uses the target's no-argument getConnection, not these credentials.
		if (confirm()) {
			return targetDataSource.getConnection(username, password);
		}
		return super.getConnection(username, password);
	}
}
