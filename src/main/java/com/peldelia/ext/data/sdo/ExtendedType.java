package com.peldelia.ext.data.sdo;

import commonj.sdo.Type;

/**
 * 带有所描述实体名称的SDO类型。
 */
public interface ExtendedType extends Type {
	/**
	 * 类型的URI与名称以"."相连，如"com.example.Order"
	 */
	String getEntityName();
}
