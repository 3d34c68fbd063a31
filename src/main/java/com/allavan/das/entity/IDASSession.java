package com.allavan.das.entity;

import java.util.List;

import commonj.sdo.DataObject;

/**
 * 在一个JDBC连接上按实体映射读取数据实体的会话。
 */
public interface IDASSession {

	/**
	 * @param criteria 查询条件：一个实体对象，其已设置的属性须与行的值相等
	 * @return 符合条件的实体
	 */
	List<DataObject> query(DataObject criteria);

	/**
	 * 按实体对象中的主键值读取该行，填入其余属性
	 * @return 有此行时为true
	 */
	boolean expandEntity(DataObject entity);

	/**
	 * 结束会话；连接由调用者关闭
	 */
	void close();
}
