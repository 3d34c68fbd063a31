/*
 * Creates SDO DataObjects from an entity name and derives a qualified entity name from a
 * DataObject's type.
 */
package com.peldelia.ext.das.common;

import com.allavan.system.exception.EOSRuntimeException;
import com.peldelia.ext.data.sdo.helper.ExtendedDataFactory;

import commonj.sdo.DataObject;
import commonj.sdo.helper.DataFactory;

/**
 * 用于DataObject的创建
 * 
 * 
 */
public class DataObjectHelper {
	
	
	/**
	 * 根据实体类型创建实体对象.
	 * 当entityName为null时, 将会创建com.peldelia.das.datatype命名空间下的AnyType对象。
	 * @param entityName 实体全名
	 * @return DataObject
	 */
	public static DataObject createDataObject(String entityName){
		// A null name yields a generic AnyType object instead of failing the lookup.
		if(null == entityName){
			return DataFactory.INSTANCE.create("com.peldelia.das.datatype", "AnyType");
		}
		return ExtendedDataFactory.eINSTANCE.create(entityName);
	}
	
	/**
	 * 获取DataObject的实体名称(namespace+name)
	 * @param dataObject
	 * @return String
	 */
	public static String getEntityName(DataObject dataObject) {
		if (dataObject == null) {
			throw new EOSRuntimeException("14101019",new Object[]{"dataObject"});
		}
		String URI = dataObject.getType().getURI();
		String typeName = dataObject.getType().getName();
		// A null or empty URI gives just the type name; for example, URI "a.b" with name "C" gives
		// "a.b.C".
		return (URI == null || URI.length() == 0) ? typeName : (URI + "." + typeName);
	}
}
