/*
 * Parses every cached named-SQL file into one shared parser state, so the statements of all files
 * end up in a single configuration and a single SqlMapClient. The client is kept in
 * RefreshRegistry under the class name, and getSqlMapClient only reads it back, so refresh must
 * run before statements can be used.
 */
package com.peldelia.das.sql.impl;

import java.io.ByteArrayInputStream;
import java.util.Map;

import com.allavan.das.entity.DASEntityRuntimeException;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.builder.xml.SqlMapParser;
import com.ibatis.sqlmap.engine.builder.xml.XmlParserState;
import com.peldelia.ext.das.common.RefreshRegistry;
import com.peldelia.ext.das.common.fileloader.DASFileCacher;

/**
 * 由缓存的命名SQL文件（iBATIS sqlMap格式）建立SQL映射客户端。语句以调用方给出的连接执行：
 * {@code getSqlMapClient().openSession(connection)}。
 */
public class SqlMapClientManager {

	public static final SqlMapClientManager INSTANCE = new SqlMapClientManager();

	private static final String REGISTRY_NAME = SqlMapClientManager.class.getName();

	private SqlMapClientManager() {
	}

	/**
	 * 以当前缓存的全部命名SQL文件重建客户端；解析失败时保留原客户端
	 */
	public void refresh() {
		// One state collects the statements of all files, so a statement in one file can be used
		// with those of the others.
		XmlParserState state = new XmlParserState();
		for (Map.Entry<String, byte[]> file : DASFileCacher.getFiles(DASFileCacher.NAMED_SQL).entrySet()) {
			try {
				new SqlMapParser(state).parse(new ByteArrayInputStream(file.getValue()));
			} catch (Exception e) {
				// The error names the file key and the parser's message, and stops the refresh
				// before anything is registered.
				throw new DASEntityRuntimeException("14101003", new Object[] { file.getKey(), e.getMessage() });
			}
		}
		// The configuration is finalized after all files have been parsed and before the client is
		// taken from it.
		state.getConfig().finalizeSqlMapConfig();
		RefreshRegistry.INSTANCE.register(REGISTRY_NAME, state.getConfig().getClient());
	}

	/**
	 * @return 最近一次刷新建立的客户端，未刷新时为null
	 */
	public SqlMapClient getSqlMapClient() {
		return (SqlMapClient) RefreshRegistry.INSTANCE.get(REGISTRY_NAME);
	}
}
