/*
 * Builds pooled JDBC data sources from a C3P0 configuration item and hands them out behind lazy
 * proxies. configure copies the driver, URL, credentials and pool sizes from the item, and
 * getDataSource then creates a ComboPooledDataSource from those fields, so configure must be
 * called first. The returned DataSourceProxy gives a fresh ConnectionProxy on each getConnection
 * call. Each proxy records auto-commit, read-only and isolation settings, and borrows a real
 * pooled connection only when an operation needs one, replaying the recorded settings onto it.
 */
package com.peldelia.ext.common.connection.datasource;

import com.allavan.common.connection.mbean.DataSourceConfigModel;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.peldelia.common.connection.impl.datasource.AbstractDataSource;
import com.peldelia.ext.common.connection.ExceptionConstant;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

public class C3P0DataSourceProvider implements IDataSourceProvider{
	private static final Logger logger = TraceLoggerFactory.getLogger(C3P0DataSourceProvider.class);
	
	private String driverClass;
	
	/**
	 * Pool sizes start at 10 initial, 10 minimum and 50 maximum, and keep those values unless
	 * configure finds a non-blank setting.
	 */
	private int initPoolSize = 10;
	
	private int minPoolSize = 10;

	private int maxPoolSize = 50;
	
	private int aquireIncrement;
	
	private int maxIdleTime;
	
	private String url;
	
	private String userName;
	
	private String password;
	
	private String dsName;
	
	/**
	 * The item is cast to C3p0DataSourceItem, so any other item type throws ClassCastException
	 * here. A missing password is replaced by an empty one before it reaches the pool.
	 */
	public void configure(DataSourceConfigModel.DataSourceItem dataSourceItem) {
		DataSourceConfigModel.C3p0DataSourceItem config = (DataSourceConfigModel.C3p0DataSourceItem) dataSourceItem;
		this.driverClass = config.getC3p0DriverClass();
		this.url = config.getC3p0Url();
		this.userName = config.getC3p0Username();
		this.password = config.getC3p0Password();
		
		if(this.password == null) {
			this.password = "";
		}
		
		String poolSize = config.getC3p0Poolsize();
		// A blank or whitespace-only value keeps the default. The trimmed string is parsed, so a
		// non-number throws NumberFormatException.
		if(poolSize != null && !"".equals(poolSize.trim())) {
			initPoolSize = Integer.parseInt(poolSize.trim());
		}
		
		// The same blank-means-default rule applies to the minimum and maximum sizes; for example
		// " 20 " gives minPoolSize 20, while "" leaves 10.
		String minSize = config.getC3p0Minpoolsize();
		if(minSize != null && !"".equals(minSize.trim())) {
			minPoolSize = Integer.parseInt(minSize.trim());
		}
		
		String maxSize = config.getC3p0Maxpoolsize();
		if(maxSize != null && !"".equals(maxSize.trim())) {
			maxPoolSize = Integer.parseInt(maxSize.trim());
		}
		
		// The group name is kept only for the error log and the exception arguments in
		// getDataSource.
		this.dsName = dataSourceItem.getGroupName();
	}

	/**
	 * Each call builds a separate ComboPooledDataSource from the fields that configure set.
	 */
	public DataSource getDataSource() {
		ComboPooledDataSource ds = new ComboPooledDataSource();
		Connection conn = null;
		try {
			// driverClass is trimmed before use, so a null driver class throws here. That case,
			// like any other Throwable while setting properties, is logged and rethrown as
			// EOSRuntimeException with CANNOT_FOUND_DATASOURCE_13102001 and dsName.
			ds.setDriverClass(driverClass.trim());
			ds.setInitialPoolSize(initPoolSize);
			ds.setJdbcUrl(url);
			ds.setMaxPoolSize(maxPoolSize);
			ds.setMinPoolSize(minPoolSize);
			
			// Acquisition settings are fixed rather than configured: connections are acquired two
			// at a time, with one attempt and a 1000 ms retry delay, and a caller waiting for a
			// free connection gives up after 10000 ms.
			ds.setAcquireIncrement(2);
			ds.setAcquireRetryAttempts(1); 
			ds.setAcquireRetryDelay(1000);
			ds.setCheckoutTimeout(10000); 
			
			ds.setUser(userName);
			ds.setPassword(password);
		} catch(Throwable e) {
			logger.error("cannot get connection. please check config group 'DataSource/" + dsName + "' in user-config.xml");
			throw new EOSRuntimeException(ExceptionConstant.CANNOT_FOUND_DATASOURCE_13102001,
					new Object[]{dsName}, e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("close error." + e);
				}
			}
		}
		// The pool is wrapped so that connections handed out are lazy ConnectionProxy objects
		// rather than pooled connections.
		return new DataSourceProxy(ds);
		
	}

	/**
	 * DataSource 代理
	 */
	public static class DataSourceProxy extends AbstractDataSource {

		private DataSource targetDataSource;

		/**
		 * Returns the wrapped pool itself, not a proxy, for callers that need the
		 * ComboPooledDataSource directly.
		 */
		public DataSource getTargetDataSource() {
			return targetDataSource;
		}

		private DataSourceProxy(DataSource ds) {
			this.targetDataSource = ds;
		}

		/**
		 * No connection is checked out here; the proxy takes one from the pool only when it first
		 * needs it.
		 */
		public Connection getConnection() throws SQLException {
			return new ConnectionProxy(this.targetDataSource);
		}

		/**
		 * 不支持通过用户名和密码获取连接, 直接抛出异常
		 */
		public Connection getConnection(String username, String password)
				throws SQLException {
			throw new UnsupportedOperationException("this method [getConnection(username,password)] not supported!");
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			return null;
		}

		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return false;
		}
	}
	
	/**
	 * Connection 代理
	 */
	public static class ConnectionProxy implements Connection {

		/**
		 * Sentinel meaning no isolation level was requested before the connection opened, in which
		 * case initConnection leaves the driver's level alone.
		 */
		private static final int UNKONW_TRANSACTION_ISOLATION = Integer.MAX_VALUE;

		/**
		 * Fair write lock held while opening the connection, so that concurrent first uses borrow
		 * only one pooled connection.
		 */
		private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

		private DataSource dataSource;

		private Connection connection;

		/**
		 * Volatile so that the unlocked check at the top of initConnection and the other methods
		 * see a true value set by another thread, together with the connection assigned before it.
		 */
		private volatile boolean initialized;

		/**
		 * Settings recorded before the connection exists and applied when it opens; they start as
		 * auto-commit on and read-only off.
		 */
		private boolean autoCommit = true;

		private boolean readOnly;

		private int transactionIsolation = UNKONW_TRANSACTION_ISOLATION;

		/**
		 * Records close or abort on a proxy that never opened a connection; isClosed reports this
		 * flag only while no connection exists.
		 */
		private boolean closed;

		private ConnectionProxy(DataSource ds) {
			this.dataSource = ds;
		}

		/**
		 * Double-checked opening: a fast volatile check, then the write lock and a second check,
		 * so two threads cannot both borrow a connection. The stored auto-commit, read-only and,
		 * when set, isolation are applied before initialized becomes true. An SQLException from
		 * the pool or the setters is rethrown unchecked with initialized still false, so the next
		 * call tries again.
		 */
		private void initConnection() {
			if (initialized) {
				return;
			}
			try {
				lock.writeLock().lock();
				try {
					if (initialized) {
						return;
					}
					connection = dataSource.getConnection();
					connection.setAutoCommit(autoCommit);
					connection.setReadOnly(readOnly);
					if (transactionIsolation != UNKONW_TRANSACTION_ISOLATION) {
						connection.setTransactionIsolation(transactionIsolation);
					}
					initialized = true;
				} finally {
					lock.writeLock().unlock();
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		public void clearWarnings() throws SQLException {
			if (initialized) {
				connection.clearWarnings();
			}
		}

		/**
		 * Returns the pooled connection only if one was opened; otherwise it just marks this proxy
		 * closed.
		 */
		public void close() throws SQLException {
			if (initialized) {
				connection.close();
			}
			closed = true;
		}

		/**
		 * Before first use there is no pending work, so commit does nothing instead of opening a
		 * connection; both rollback forms behave the same way.
		 */
		public void commit() throws SQLException {
			if (initialized) {
				connection.commit();
			}
		}

		/**
		 * Statement creation, metadata and other calls that need a live connection open one first
		 * through initConnection.
		 */
		public Statement createStatement() throws SQLException {
			initConnection();
			return connection.createStatement();
		}

		public Statement createStatement(int resultSetType,
				int resultSetConcurrency) throws SQLException {
			initConnection();
			return connection.createStatement(resultSetType,
					resultSetConcurrency);
		}

		public Statement createStatement(int resultSetType,
				int resultSetConcurrency, int resultSetHoldability)
				throws SQLException {
			initConnection();
			return connection.createStatement(resultSetType,
					resultSetConcurrency, resultSetHoldability);
		}

		/**
		 * Reports the recorded value until a connection exists, then the real connection's value;
		 * isReadOnly follows the same pattern.
		 */
		public boolean getAutoCommit() throws SQLException {
			if (initialized) {
				return connection.getAutoCommit();
			}
			return autoCommit;
		}

		public String getCatalog() throws SQLException {
			initConnection();
			return connection.getCatalog();
		}

		public int getHoldability() throws SQLException {
			initConnection();
			return connection.getHoldability();
		}

		public DatabaseMetaData getMetaData() throws SQLException {
			initConnection();
			return connection.getMetaData();
		}

		/**
		 * Before the connection opens, a level set earlier is reported; with none set, the
		 * connection is opened for the driver's level.
		 */
		public int getTransactionIsolation() throws SQLException {
			if (!initialized && transactionIsolation != UNKONW_TRANSACTION_ISOLATION) {
				return transactionIsolation;
			}
			initConnection();
			return connection.getTransactionIsolation();
		}

		public Map<String, Class<?>> getTypeMap() throws SQLException {
			initConnection();
			return connection.getTypeMap();
		}

		public SQLWarning getWarnings() throws SQLException {
			initConnection();
			return connection.getWarnings();
		}

		public boolean isClosed() throws SQLException {
			if (initialized) {
				return connection.isClosed();
			}
			return closed;
		}

		public boolean isReadOnly() throws SQLException {
			if (initialized) {
				return connection.isReadOnly();
			}
			return readOnly;
		}

		public String nativeSQL(String sql) throws SQLException {
			initConnection();
			return connection.nativeSQL(sql);
		}

		public CallableStatement prepareCall(String sql) throws SQLException {
			initConnection();
			return connection.prepareCall(sql);
		}

		public CallableStatement prepareCall(String sql, int resultSetType,
				int resultSetConcurrency) throws SQLException {
			initConnection();
			return connection.prepareCall(sql, resultSetType,
					resultSetConcurrency);
		}

		public CallableStatement prepareCall(String sql, int resultSetType,
				int resultSetConcurrency, int resultSetHoldability)
				throws SQLException {
			initConnection();
			return connection.prepareCall(sql, resultSetType,
					resultSetConcurrency, resultSetHoldability);
		}

		public PreparedStatement prepareStatement(String sql)
				throws SQLException {
			initConnection();
			return connection.prepareStatement(sql);
		}

		public PreparedStatement prepareStatement(String sql,
				int autoGeneratedKeys) throws SQLException {
			initConnection();
			return connection.prepareStatement(sql, autoGeneratedKeys);
		}

		public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
				throws SQLException {
			initConnection();
			return connection.prepareStatement(sql, columnIndexes);
		}

		public PreparedStatement prepareStatement(String sql, String[] columnNames)
				throws SQLException {
			initConnection();
			return connection.prepareStatement(sql, columnNames);
		}

		public PreparedStatement prepareStatement(String sql, int resultSetType,
				int resultSetConcurrency) throws SQLException {
			initConnection();
			return connection.prepareStatement(sql, resultSetType,
					resultSetConcurrency);
		}

		public PreparedStatement prepareStatement(String sql, int resultSetType,
				int resultSetConcurrency, int resultSetHoldability)
				throws SQLException {
			initConnection();
			return connection.prepareStatement(sql, resultSetType,
					resultSetConcurrency, resultSetHoldability);
		}

		public void releaseSavepoint(Savepoint savepoint) throws SQLException {
			initConnection();
			connection.releaseSavepoint(savepoint);
		}

		public void rollback() throws SQLException {
			if (initialized) {
				connection.rollback();
			}
		}

		public void rollback(Savepoint savepoint) throws SQLException {
			if (initialized) {
				connection.rollback(savepoint);
			}
		}

		/**
		 * Before a connection opens, only the recorded value changes and initConnection applies it
		 * later; afterwards the call goes straight to the connection. For example,
		 * setAutoCommit(false) followed by prepareStatement opens a connection that already has
		 * auto-commit off.
		 */
		public void setAutoCommit(boolean autoCommit) throws SQLException {
			if (initialized) {
				connection.setAutoCommit(autoCommit);
			} else {
				this.autoCommit = autoCommit;
			}
		}

		/**
		 * Catalog, holdability, type map and schema are not recorded, so setting any of them
		 * forces the connection open.
		 */
		public void setCatalog(String catalog) throws SQLException {
			initConnection();
			connection.setCatalog(catalog);
		}

		public void setHoldability(int holdability) throws SQLException {
			initConnection();
			connection.setHoldability(holdability);
		}

		public void setReadOnly(boolean readOnly) throws SQLException {
			if (initialized) {
				connection.setReadOnly(readOnly);
			} else {
				this.readOnly = readOnly;
			}
		}

		public Savepoint setSavepoint() throws SQLException {
			initConnection();
			return connection.setSavepoint();
		}

		public Savepoint setSavepoint(String name) throws SQLException {
			initConnection();
			return connection.setSavepoint(name);
		}

		/**
		 * Deferred like setAutoCommit; a level stored here replaces the sentinel, so
		 * initConnection applies it when the connection opens.
		 */
		public void setTransactionIsolation(int level) throws SQLException {
			if (initialized) {
				connection.setTransactionIsolation(level);
			} else {
				transactionIsolation = level;
			}
		}

		public void setTypeMap(Map<String, Class<?>> typeMap)
				throws SQLException {
			initConnection();
			connection.setTypeMap(typeMap);
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			return null;
		}

		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return false;
		}

		@Override
		public Clob createClob() throws SQLException {
			return null;
		}

		@Override
		public Blob createBlob() throws SQLException {
			return null;
		}

		@Override
		public NClob createNClob() throws SQLException {
			return null;
		}

		@Override
		public SQLXML createSQLXML() throws SQLException {
			return null;
		}

		@Override
		public boolean isValid(int timeout) throws SQLException {
			return false;
		}

		@Override
		public void setClientInfo(String name, String value)
				throws SQLClientInfoException {
		}

		@Override
		public void setClientInfo(Properties properties)
				throws SQLClientInfoException {
		}

		@Override
		public String getClientInfo(String name) throws SQLException {
			return null;
		}

		@Override
		public Properties getClientInfo() throws SQLException {
			return null;
		}

		@Override
		public Array createArrayOf(String typeName, Object[] elements)
				throws SQLException {
			return null;
		}

		@Override
		public Struct createStruct(String typeName, Object[] attributes)
				throws SQLException {
			return null;
		}

		public void setSchema(String schema) throws SQLException {
			initConnection();
			connection.setSchema(schema);
		}

		public String getSchema() throws SQLException {
			initConnection();
			return connection.getSchema();
		}

		/**
		 * Like close, this does nothing to the pool until a connection has been opened.
		 */
		public void abort(java.util.concurrent.Executor executor) throws SQLException {
			if (initialized) {
				connection.abort(executor);
			}
			closed = true;
		}

		public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
			initConnection();
			connection.setNetworkTimeout(executor, milliseconds);
		}

		public int getNetworkTimeout() throws SQLException {
			initConnection();
			return connection.getNetworkTimeout();
		}
	}

}
