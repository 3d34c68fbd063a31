/*
 * Callback pair for task execution: one hook runs before a task starts and one after it completes
 * or fails, and each receives the execution context.
 */
package com.peldelia.ext.common.schedule;

import java.io.Serializable;

public interface ITaskListener extends Serializable {

	/**
	 * 任务开始执行之前调用该方法。
	 * 
	 * @param context
	 */
	public void taskBeforeExecuted(TaskExecutionContext context);

	/**
	 * 任务执行完成或者执行错误后调用该方法
	 * 
	 * @param context
	 */
	public void taskAfterExecuted(TaskExecutionContext context);
}
