/*
 * A DataSource whose connection, log-writer, login-timeout and parent-logger methods all rethrow
 * the one RuntimeException given at construction, so code holding it fails on first use with that
 * error. unwrap and isWrapperFor are the exceptions: they return null and false instead of
 * throwing.
 */
package com.peldelia.common.connection.impl.datasource.ext;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * ClassName:ExceptionDataSource <br/>
 * Function: 这个类根据不同情况，抛出这个不同的异常. <br/>
 */
public class ExceptionDataSource implements DataSource {

    /**
     * The same instance is thrown on every call; being unchecked, it passes through the declared
     * SQLException clauses without wrapping.
     */
    private RuntimeException e;

    public ExceptionDataSource(RuntimeException e) {
        this.e = e;
    }

    public Connection getConnection() throws SQLException {
        throw this.e;
    }

    public Connection getConnection(String username, String password) throws SQLException {
        throw this.e;
    }

    public PrintWriter getLogWriter() throws SQLException {
        throw this.e;
    }

    public int getLoginTimeout() throws SQLException {
        throw this.e;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        throw this.e;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        throw this.e;
    }

    /**
     * Unlike the other members, these two answer normally, so wrapper probing does not trigger the
     * stored error.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw this.e;
    }
}
