package com.peldelia.ext.common.l7e;

/**
 * 调用方提供的许可属性校验器，在属性自身的校验通过后调用
 */
public interface IImprimaturValidator {

	/**
	 * @param property 许可属性
	 * @param value 待校验的值，可为null
	 * @return 是否授权
	 */
	boolean validate(ImprimaturProperty property, String value);
}
