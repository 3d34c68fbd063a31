/*
 * Serializable model with no fields of its own.
 */
package com.allavan.system.application.mbean;

import java.io.Serializable;

/**
 * 创建应用时指定的数据源
 */
public class AppDataSourceModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
