/*
 * Wraps another DataSource so that the no-argument getConnection can check each connection with a
 * test query and retry on failure. It also runs a lock-wait statement on Informix connections.
 * Every other DataSource call goes straight to the target. The product check runs once and its
 * answer is cached in a field shared by all later calls. The wrapper also carries a name attribute
 * and a pair of encodings, which isNeedCharsetTransform compares.
 */
package com.peldelia.ext.infra.connection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class DataSourceWrapper extends AbstractAttributable implements
		DataSource, IAttributable {
	/**
	 * The constructor records the data source name under this key.
	 */
	public static final String DATASOURCE_ATTRIBUTE_NAME = "datasource_name";
	
	private DataSource targetDataSource;
	
	private String testConnectSql;
	
	/**
	 * The default of -1 turns off retries: a failed first attempt is rethrown at once.
	 */
	private int retryConnectCount = -1;
	
	private String dataSourceName;
	

	/**
	 * The name is stored both in the field and as an attribute. setDataSourceName later updates
	 * only the field.
	 */
	public DataSourceWrapper(DataSource targetDataSource,String dsName) {
		this.targetDataSource = targetDataSource;
		this.dataSourceName=dsName;
		this.addAttribute(DATASOURCE_ATTRIBUTE_NAME, dsName);
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Only this path gets the retries, the validation and the Informix lock setup.
		return getAvailableConnectionIfNecessary();
	}

	public Connection getConnection(String username, String password)
			throws SQLException {
		// Connections opened with credentials skip validation and the Informix setup.
		return targetDataSource.getConnection(username, password);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return targetDataSource.getLogWriter();
	}

	public int getLoginTimeout() throws SQLException {
		return targetDataSource.getLoginTimeout();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		targetDataSource.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		targetDataSource.setLoginTimeout(seconds);
	}

	public int getRetryConnectCount() {
		return retryConnectCount;
	}

	public void setRetryConnectCount(int retryConnectCount) {
		this.retryConnectCount = retryConnectCount;
	}

	public String getTestConnectSql() {
		return testConnectSql;
	}

	public void setTestConnectSql(String testConnectSql) {
		this.testConnectSql = testConnectSql;
	}

	public DataSource getTargetDataSource() {
		return targetDataSource;
	}
	
	/**
	 * This stays null until the product name is read. If reading it throws, it stays null and the
	 * check runs again on the next call.
	 */
	private Boolean isInformix = null;
	private String driverEncoding;
	private String dbEncoding;

	private Connection getAvailableConnectionIfNecessary() throws SQLException {
		
		// One budget covers the first attempt and the validation loop. With 3, a failed first
		// attempt leaves 2, so the loop makes two tries on fresh connections.
		int count = this.retryConnectCount;
		StringBuffer exception = new StringBuffer();
		Connection targetConnection = null;
		try {
			targetConnection = targetDataSource.getConnection();
		} catch (SQLException e) {
			// With a retry count this is the first attempt, and the validation loop below asks for
			// a connection again.
			if (count <= 0) {
				throw e;
			}
			exception.append("\n\t retry count " + count + " exception: " + e);
			count--;
		}
		if(isInformix==null){
			try {
				String databaseName = targetConnection.getMetaData()
						.getDatabaseProductName().toLowerCase();
				if (databaseName.contains("informix")) {
					isInformix = true;
				}else{
					isInformix=false;
				}
			} catch (Throwable e) {
				// ignore the exception
			}	
		}
		

		if (isInformix == Boolean.TRUE) {
			Statement stmt=null;
			try{
				stmt=targetConnection.createStatement();
				// Informix then waits up to 10 seconds for a lock instead of failing at once.
				stmt.execute("SET LOCK MODE TO WAIT 10");
			}catch(SQLException e){
				// The connection just taken goes back to the pool before the error is passed on.
				closeConnection(targetConnection);
				throw e;
			}finally{
				closeStatement(stmt);
			}
			
		}

		// validate the connection with the test SQL, reconnecting on failure
		// Any count of 0 or less, including the default -1, skips validation. With 3, up to three
		// test queries run: the first on the connection already taken, later ones on fresh
		// connections.
		if (this.retryConnectCount > 0) {
			boolean available = false;
			while (count > 0 && !available) {
				Statement stmt = null;
				ResultSet rs = null;
				try {
					// Only the first try reuses the connection taken above. After a failure the
					// connection is null, so a new one is fetched.
					targetConnection = targetConnection == null ? targetDataSource
							.getConnection() : targetConnection;
					
					stmt = targetConnection.createStatement();
					rs = stmt.executeQuery(testConnectSql);
					// The rows are never read. The query running without an error is enough.
					available = true;
				} catch (Throwable t) {
					closeResultSet(rs);
					closeStatement(stmt);
					closeConnection(targetConnection);
					targetConnection = null;
					exception.append("\n\t retry count " + count + " exception: "
							+ t);
				} finally {
					// On success only the result set and statement are closed, and the connection
					// goes to the caller. On failure the catch block has already closed all three.
					if(available){
						closeResultSet(rs);
						closeStatement(stmt);
					}
				}
				count--;
			}
			if (!available) {
				// The cause carries the joined messages from every failed attempt.
				throw new RuntimeException("cannot get a available connection!",
						new RuntimeException(exception.toString()));
			}
		}

		return targetConnection;
	}

	private void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				// ignore the exception
			}
		}
	}

	private void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				// ignore the exception
			}
		}
	}

	private void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				// ignore the exception
			}
		}
	}

	public String getDataSourceName() {
		return this.dataSourceName;
	}
	
	public String getDriverEncoding() {
		return driverEncoding;
	}

	public void setDriverEncoding(String driverEncoding) {
		this.driverEncoding = driverEncoding;
	}

	public String getDbEncoding() {
		return dbEncoding;
	}

	public void setDbEncoding(String dbEncoding) {
		this.dbEncoding = dbEncoding;
	}

	/**
	 * This is true only when both encodings are non-blank and differ. The comparison is
	 * case-sensitive and uses the untrimmed values, so "GBK" against "gbk", or " GBK" against
	 * "GBK", returns true.
	 */
	public boolean isNeedCharsetTransform(){
		if(dbEncoding!=null && driverEncoding !=null 
				&& dbEncoding.trim().length()!=0
				&& driverEncoding.trim().length()!=0
				&& !driverEncoding.equals(dbEncoding)){
			return true;
		}else{
			return false;
		}
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		return targetDataSource.getParentLogger();
	}
}
