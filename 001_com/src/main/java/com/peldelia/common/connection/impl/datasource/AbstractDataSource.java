package com.peldelia.common.connection.impl.datasource;

/**
 * Base of the data source proxies: Spring's AbstractDataSource supplies the log writer, login
 * timeout, parent logger and wrapper methods, so subclasses only provide the connections.
 */
public abstract class AbstractDataSource extends org.springframework.jdbc.datasource.AbstractDataSource {
}
