/*
 * Holds the string codes passed as the first argument to EOSRuntimeException when metadata cannot
 * be found or resolved. The lookup methods of PageFlowMetaData, SDOTypeMetaData, ServerMetaData
 * and ServiceMetaData throw with one of these codes, together with an array of names that locates
 * the missing entry.
 */
package com.peldelia.ext.runtime.metadata;

/** 
 * Exception codes used by the runtime metadata classes.
 */
public class ExceptionConstant {
	
	public static final String NOT_FOUND_APPLICATION_META = "17002001";
	public static final String NOT_FOUND_CONTRIBUTION_META = "17002002";
	public static final String NOT_FOUND_SDO_META = "17002003";
	public static final String NOT_FOUND_BIZ_META = "17002004";
	public static final String NOT_FOUND_PAGEFLOW_META = "17002005";
	public static final String NOT_FOUND_SERVICE_META = "17002006";
	public static final String NOT_FOUND_PAGEFLOW_ACTION_META = "17002007";
	public static final String NOT_FOUND_SERVICE_OPERATION_META = "17002008";
	public static final String NOT_FOUND_SDO_PROPERTY_META = "17002009";
	public static final String NOT_FOUND_CURRENT_CONTRIBUTION = "17002010";
	public static final String NOT_FOUND_CLASS = "17002011";
	public static final String REFLECT_INVOKED_EXCEPTION = "17002012";
}
