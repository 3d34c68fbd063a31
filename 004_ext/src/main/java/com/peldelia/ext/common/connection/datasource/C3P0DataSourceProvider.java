package com.peldelia.ext.common.connection.datasource;

import com.allavan.common.connection.mbean.DataSourceConfigModel;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.peldelia.common.connection.impl.datasource.AbstractDataSource;
import com.peldelia.ext.common.connection.ExceptionConstant;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

/**
 * Builds a c3p0 pool from a C3P0 config item and hands out proxies that take a pooled connection
 * only when needed.
 */
public class C3P0DataSourceProvider implements IDataSourceProvider {
  private static final Logger logger = TraceLoggerFactory.getLogger(C3P0DataSourceProvider.class);

  private String driverClass;
  private int initPoolSize = 10;
  private int minPoolSize = 10;
  private int maxPoolSize = 50;
  private int aquireIncrement;
  private int maxIdleTime;
  private String url;
  private String userName;
  private String password;
  private String dsName;

  @Override
  public void configure(DataSourceConfigModel.DataSourceItem dataSourceItem) {
    // Throws ClassCastException unless the item is a C3p0DataSourceItem. DataSourceFactory only
    // routes such items here.
    DataSourceConfigModel.C3p0DataSourceItem config = (DataSourceConfigModel.C3p0DataSourceItem) dataSourceItem;
    driverClass = config.getC3p0DriverClass();
    url = config.getC3p0Url();
    userName = config.getC3p0Username();
    password = config.getC3p0Password();
    // A missing password becomes an empty string.
    if (password == null)
      password = "";
    // Null or blank sizes keep the defaults (initial 10, min 10, max 50). Non-numeric text throws
    // NumberFormatException out of configure.
    String poolSize = config.getC3p0Poolsize();
    if (poolSize != null && !"".equals(poolSize.trim())) {
      initPoolSize = Integer.parseInt(poolSize);
    }
    String minSize = config.getC3p0Minpoolsize();
    if (minSize != null && !"".equals(minSize.trim())) {
      minPoolSize = Integer.parseInt(minSize);
    }
    String maxSize = config.getC3p0Maxpoolsize();
    if (maxSize != null && !"".equals(maxSize.trim())) {
      maxPoolSize = Integer.parseInt(maxSize);
    }
    dsName = dataSourceItem.getGroupName();
  }

  @Override
  public DataSource getDataSource() {
    ComboPooledDataSource ds = new ComboPooledDataSource();
    Connection conn = null;
    try {
      // setDriverClass can throw PropertyVetoException, and a null driverClass throws here. Any
      // failure in this block is logged and rethrown as the not-found data source error naming
      // dsName.
      ds.setDriverClass(driverClass.trim());
      ds.setInitialPoolSize(initPoolSize);
      ds.setJdbcUrl(url);
      ds.setMaxPoolSize(maxPoolSize);
      ds.setMinPoolSize(minPoolSize);
      // Fixed tuning: grow by 2, try acquisition once with a 1000 ms delay, and fail a checkout
      // after waiting 10000 ms (10 s).
      ds.setAcquireIncrement(2);
      ds.setAcquireRetryAttempts(1);
      ds.setAcquireRetryDelay(1000);
      ds.setCheckoutTimeout(10000);
      ds.setUser(userName);
      ds.setPassword(password);
    } catch (Throwable e) {
      logger.error("cannot get connection. please check config group 'DataSource/" + dsName + "' in user-config.xml");
      throw new EOSRuntimeException(ExceptionConstant.CANNOT_FOUND_DATASOURCE_13102001, new Object[] { dsName }, e);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e) {
          logger.error("close error." + e);
        }
      }
    }
    // Callers get the proxy, not the pool. getTargetDataSource returns the ComboPooledDataSource.
    return new C3P0DataSourceProvider.DataSourceProxy(ds);
  }

  /**
   * Delays taking a physical connection until a call needs one. Auto-commit, read-only and
   * isolation set before then are stored and applied on acquisition. commit, rollback and
   * clearWarnings do nothing before that.
   */
  public static class ConnectionProxy implements Connection {
    /**
     * Integer.MAX_VALUE marks that no isolation was requested. It is not a JDBC level.
     */
    private static final int UNKONW_TRANSACTION_ISOLATION = Integer.MAX_VALUE;

    /**
     * A fair lock, so waiting threads acquire it in arrival order.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    private DataSource dataSource;
    private Connection connection;
    private boolean initialized;
    private boolean autoCommit = true;
    private boolean readOnly;
    private int transactionIsolation = Integer.MAX_VALUE;
    private boolean closed;

    /**
     * Instances are made only by DataSourceProxy.getConnection.
     */
    private ConnectionProxy(DataSource ds) {
      this.dataSource = ds;
    }

    /**
     * Double-checked: the unlocked read skips locking once initialized, and the re-check under the
     * write lock stops two threads each taking a connection.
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

          // An SQLException here is wrapped in an unchecked RuntimeException. initialized stays
          // false, so a later call tries again.
          this.connection = dataSource.getConnection();
          // 应用之前的设置
          this.connection.setAutoCommit(autoCommit);
          this.connection.setReadOnly(readOnly);
          // Isolation is set only when one was requested; otherwise the driver default stays.
          if (transactionIsolation != Integer.MAX_VALUE) {
            this.connection.setTransactionIsolation(transactionIsolation);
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
     * On an unacquired proxy this only sets the flag that isClosed reports.
     */
    public void close() throws SQLException {
      if (initialized) {
        this.connection.close();
      }
      this.closed = true;
    }

    public void commit() throws SQLException {
      if (initialized) {
        connection.commit();
      }
    }

    public Statement createStatement() throws SQLException {
      initConnection();
      return this.connection.createStatement();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
      initConnection();
      return this.connection.createStatement(resultSetType, resultSetConcurrency);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException {
      initConnection();
      return this.connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * Before acquisition this reports the stored value instead of forcing a connection.
     */
    public boolean getAutoCommit() throws SQLException {
      if (initialized) {
        return this.connection.getAutoCommit();
      }
      return this.autoCommit;
    }

    public String getCatalog() throws SQLException {
      initConnection();
      return this.connection.getCatalog();
    }

    public int getHoldability() throws SQLException {
      initConnection();
      return this.connection.getHoldability();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
      initConnection();
      return this.connection.getMetaData();
    }

    /**
     * Before acquisition this returns the MAX_VALUE marker, even when setTransactionIsolation
     * stored a level.
     */
    public int getTransactionIsolation() throws SQLException {
      if (initialized) {
        return this.connection.getTransactionIsolation();
      }
      return UNKONW_TRANSACTION_ISOLATION;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
      initConnection();
      return this.connection.getTypeMap();
    }

    /**
     * Unlike clearWarnings, this forces a connection to be taken.
     */
    public SQLWarning getWarnings() throws SQLException {
      initConnection();
      return this.connection.getWarnings();
    }

    /**
     * 连接未初始化时返回本代理的关闭标记，不会触发获取物理连接。
     * @return 连接是否已关闭
     *
     * @throws SQLException SQLException
     */
    public boolean isClosed() throws SQLException {
      if (initialized) {
        return this.connection.isClosed();
      }
      return closed;
    }

    /**
     * Reports true before acquisition, whatever readOnly holds; that field defaults to false.
     */
    public boolean isReadOnly() throws SQLException {
      if (initialized) {
        return this.connection.isReadOnly();
      }
      return true;
    }

    public String nativeSQL(String sql) throws SQLException {
      initConnection();
      return this.connection.nativeSQL(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
      initConnection();
      return this.connection.prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
      initConnection();
      return this.connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
      initConnection();
      return this.connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
      initConnection();
      return this.connection.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
      initConnection();
      return this.connection.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
      initConnection();
      return this.connection.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
      initConnection();
      return this.connection.prepareStatement(sql, columnNames);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {
      initConnection();
      return this.connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
      initConnection();
      return this.connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
      initConnection();
      this.connection.releaseSavepoint(savepoint);
    }

    /**
     * No connection taken means nothing to roll back, so this does nothing.
     */
    public void rollback() throws SQLException {
      if (initialized) {
        this.connection.rollback();
      }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
      if (initialized) {
        this.connection.rollback(savepoint);
      }
    }

    /**
     * While unacquired, the value is only stored; initConnection applies it when the connection is
     * taken.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
      if (initialized) {
        this.connection.setAutoCommit(autoCommit);
      } else {
        this.autoCommit = autoCommit;
      }
    }

    public void setCatalog(String catalog) throws SQLException {
      initConnection();
      this.connection.setCatalog(catalog);
    }

    public void setHoldability(int holdability) throws SQLException {
      initConnection();
      this.connection.setHoldability(holdability);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
      if (initialized) {
        this.connection.setReadOnly(readOnly);
      } else {
        this.readOnly = readOnly;
      }
    }

    public Savepoint setSavepoint() throws SQLException {
      initConnection();
      return this.connection.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
      initConnection();
      return this.connection.setSavepoint(name);
    }

    public void setTransactionIsolation(int level) throws SQLException {
      if (initialized) {
        this.connection.setTransactionIsolation(level);
      } else {
        this.transactionIsolation = level;
      }
    }

    public void setTypeMap(Map<String, Class<?>> typeMap) throws SQLException {
      initConnection();
      this.connection.setTypeMap(typeMap);
    }

  }

  /**
   * getConnection never touches the pool. Each call returns a fresh ConnectionProxy, which reaches
   * the pool on its first real use.
   */
  public static class DataSourceProxy extends AbstractDataSource {

    private DataSource targetDataSource;

    public DataSource getTargetDataSource() {
      return this.targetDataSource;
    }

    private DataSourceProxy(DataSource ds) {
      this.targetDataSource = ds;
    }

    @Override
    public Connection getConnection() throws SQLException {
      return new C3P0DataSourceProvider.ConnectionProxy(targetDataSource);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
      // Per-call credentials are refused; only the user configured on the pool is used.
      throw new UnsupportedOperationException("this method [getConnection(username,password)] not supported!");
    }

  }

}
