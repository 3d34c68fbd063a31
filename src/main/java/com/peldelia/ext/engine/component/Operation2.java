/*
 * Adds nothing to Operation; its constructor only passes the component define to the superclass.
 */
package com.peldelia.ext.engine.component;

/**
 * 由.biz或.bizx逻辑流资源按需加载的构件操作
 */
public class Operation2 extends Operation {

	private static final long serialVersionUID = 1L;

	public Operation2(LogicComponentDefine define) {
		super(define);
	}
}
