/*
 * Holds string error codes for runtime exceptions; the value of each constant is the digit string
 * that ends its own name.
 */
package com.peldelia.ext.runtime.core;

public class ExceptionConstant {

	public static final String RUNTIME_17100010 = "17100010";

	public static final String RUNTIME_17100020 = "17100020";

	public static final String RUNTIME_17100030 = "17100030";

	public static final String RUNTIME_17100040 = "17100040";

	public static final String RUNTIME_17100050 = "17100050";

	public static final String RUNTIME_17100060 = "17100060";

	public static final String RUNTIME_17100070 = "17100070";
}
