/*
 * Holds the error code strings passed to runtime exceptions by the connection code; the private
 * constructor prevents instances.
 */
package com.peldelia.ext.common.connection;

/**
 * 连接池异常常量
 */
public class ExceptionConstant {

	private ExceptionConstant(){
		
	}
	
	/** 未识别的数据源异常 **/
	public static String UnknowDataSource_13102000 = "13102000";
	
	/** 找不到指定的数据源 **/
	public static String CANNOT_FOUND_DATASOURCE_13102001 = "13102001";
	
	public static String NO_L7E_13102002 = "13102002";

}
