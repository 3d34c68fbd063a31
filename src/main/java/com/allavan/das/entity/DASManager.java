/*
 * Entry point for data entity access. It opens a DASSession on a caller's connection and turns a
 * template into query criteria; the criteria are the template object itself, and the session is
 * not used.
 */
package com.allavan.das.entity;

import java.sql.Connection;

import com.peldelia.das.entity.impl.DASSession;

import commonj.sdo.DataObject;

/**
 * 数据实体访问的入口。
 */
public class DASManager {

	private DASManager() {
	}

	public static IDASSession createDasSession(Connection conn) {
		return new DASSession(conn);
	}

	/**
	 * 由模板得到查询条件：模板中已设置的属性即条件，空模板查询全部
	 */
	public static DataObject template2DASCriteria(DataObject template, IDASSession session) {
		return template;
	}
}
