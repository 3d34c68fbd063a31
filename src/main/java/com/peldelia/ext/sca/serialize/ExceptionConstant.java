package com.peldelia.ext.sca.serialize;

/**
 * Message codes of the service serialization configuration, as strings equal to their numbers.
 */
public class ExceptionConstant {
	private ExceptionConstant() {
	}

	public static String SCA_20200009 = "20200009";

	public static String SCA_20200010 = "20200010";

	public static String SCA_20200011 = "20200011";
}
