package com.peldelia.ext.data.sdo.helper;

import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;

/**
 * 按实体全名（命名空间.类型名）查找SDO类型。
 */
public class ExtendedTypeHelper {

	public static final ExtendedTypeHelper eINSTANCE = new ExtendedTypeHelper();

	private ExtendedTypeHelper() {
	}

	/**
	 * @param qualifiedName 命名空间加"."加类型名，如"com.x.User"；无"."时命名空间为空
	 * @return 类型，未定义时为null
	 */
	public Type getType(String qualifiedName) {
		int dot = qualifiedName.lastIndexOf('.');
		return TypeHelper.INSTANCE.getType(dot < 0 ? null : qualifiedName.substring(0, dot),
				qualifiedName.substring(dot + 1));
	}
}
