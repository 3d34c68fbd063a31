/*
 * Resolves a qualified name to a type through ExtendedTypeHelper. The data object is then created
 * from the unwrapped inner type by the default SDO data factory.
 */
package com.peldelia.ext.data.sdo.helper;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;

/**
 * 按实体全名（命名空间.类型名）创建DataObject。
 */
public class ExtendedDataFactory {

	public static final ExtendedDataFactory eINSTANCE = new ExtendedDataFactory();

	private ExtendedDataFactory() {
	}

	/**
	 * @see ExtendedTypeHelper#getType(String)
	 */
	public DataObject create(String qualifiedName) {
		Type type = ExtendedTypeHelper.eINSTANCE.getType(qualifiedName);
		if (type == null) {
			// Unknown names fail here with their name in the message, instead of null reaching the
			// factory.
			throw new IllegalArgumentException("Type '" + qualifiedName + "' is not defined.");
		}
		return DataFactory.INSTANCE.create(ExtendedTypeImpl.unwrap(type));
	}
}
