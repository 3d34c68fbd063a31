/*
 * Key names read from a component definition, plus "local" as the default reference type.
 */
package com.peldelia.engine.component.impl;

/**
 * 构件定义文件（.eosComponentType）中的名称
 */
public interface IConst {

	String EOSCOMPONENTTYPE_REFERENCENAME = "referenceName";

	String EOSCOMPONENTTYPE_DEFAULTVALUE = "defaultValue";

	String EOSCOMPONENTTYPE_REFERENCETYPE = "referenceType";

	String EOSCOMPONENTTYPE_POLICYNAME = "policyName";

	String DEFAULT_REFERENCE_TYPE_LOCAL = "local";
}
