/*
 * Test fixture that registers data sources under an alias. put stores a DataSourceWrapper straight
 * into DataSourceCache's static dataSources map through reflection. putH2 first prepares a named
 * H2 in-memory database with an empty table T. count reads T's row count from the database of that
 * alias.
 */
package com.peldelia.ext.common.connection.datasource;

import com.peldelia.ext.infra.connection.DataSourceWrapper;

import java.lang.reflect.Field;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Test fixture: fills DataSourceCache's entries directly, behind the licence check that
 * putDataSource applies.
 */
public class Registry {

	@SuppressWarnings("unchecked")
	public static DataSourceWrapper put(String alias, DataSource dataSource) throws Exception {
		// field.get(null) reads a static field, and Map.put replaces any wrapper already held
		// under the same alias.
		Field field = DataSourceCache.class.getDeclaredField("dataSources");
		field.setAccessible(true);
		DataSourceWrapper wrapper = new DataSourceWrapper(dataSource, alias);
		((Map<String, DataSource>) field.get(null)).put(alias, wrapper);
		return wrapper;
	}

	/** An H2 in-memory database that lives until the JVM ends, with table T(ID INT). */
	public static DataSourceWrapper putH2(String alias) throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes, so
		// count and later connections under the same alias see the same rows.
		ds.setURL("jdbc:h2:mem:" + alias + ";DB_CLOSE_DELAY=-1");
		try (java.sql.Connection c = ds.getConnection()) {
			c.createStatement().execute("create table if not exists T(ID int)");
			// The delete empties a table left by an earlier call with the same alias, so each
			// putH2 hands back a database whose T has zero rows.
			c.createStatement().execute("delete from T");
		}
		return put(alias, ds);
	}

	public static int count(String alias) throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// count opens its own connection by URL rather than through the cache, so it reports rows
		// that other connections have committed.
		ds.setURL("jdbc:h2:mem:" + alias + ";DB_CLOSE_DELAY=-1");
		try (java.sql.Connection c = ds.getConnection()) {
			java.sql.ResultSet rs = c.createStatement().executeQuery("select count(*) from T");
			rs.next();
			return rs.getInt(1);
		}
	}
}
