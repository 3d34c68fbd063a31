package com.allavan.infra.xsd;

/**
 * The state of a marshalling run that converters read.
 */
public interface IMarshallingContext {
	/**
	 * 0: qualified elements with their namespace; 1: the same but the root without one; 2: no
	 * namespaces, xsi:type on every element.
	 */
	int getStyle();

	boolean currentIsRoot();
}
