/*
 * Holds this package's error code strings, one per constant, each set to the digits of its own
 * name. The private constructor keeps the class from being instantiated, so the codes are read
 * only through the static fields.
 */
package com.peldelia.ext.sca.wsdl;

public class ExceptionConstant {
	private ExceptionConstant() {
	}
    
	public static String SCA_20300001 = "20300001";
	
	public static String SCA_20300002 = "20300002";

	public static String SCA_20300003 = "20300003";

	public static String SCA_20300004 = "20300004";

	public static String SCA_20300005 = "20300005";

	public static String SCA_20300006 = "20300006";

	public static String SCA_20300007 = "20300007";

	public static String SCA_20300008 = "20300008";

	public static String SCA_20300009 = "20300009";

	public static String SCA_20300010 = "20300010";

	public static String SCA_20300011 = "20300011";

	public static String SCA_20300012 = "20300012";

	public static String SCA_20300013 = "20300013";

	public static String SCA_20300014 = "20300014";
	
	public static String SCA_20300015 = "20300015";

	public static String SCA_20300016 = "20300016";

	public static String SCA_20300017 = "20300017";

	public static String SCA_20300018 = "20300018";

	public static String SCA_20300019 = "20300019";
}
