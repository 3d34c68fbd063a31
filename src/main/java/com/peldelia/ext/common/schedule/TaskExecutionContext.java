/*
 * Carries one task run to listeners. The task and the Quartz context are fixed when the object is
 * built. Result and exception start as null and are filled later through setters, so a listener
 * called before the run sees both unset.
 */
package com.peldelia.ext.common.schedule;

import org.quartz.JobExecutionContext;

/**
 * 任务执行上下文，在任务执行前后交给任务监听器：任务、Quartz执行上下文、执行结果或异常
 */
public class TaskExecutionContext {

	private ITaskDetail taskDetail;

	private JobExecutionContext jobExecutionContext;

	private Object result;

	private Throwable exception;

	public TaskExecutionContext(ITaskDetail taskDetail, JobExecutionContext jobExecutionContext) {
		this.taskDetail = taskDetail;
		this.jobExecutionContext = jobExecutionContext;
	}

	public ITaskDetail getTaskDetail() {
		return taskDetail;
	}

	public JobExecutionContext getJobExecutionContext() {
		return jobExecutionContext;
	}

	/**
	 * 任务方法的返回值，任务未执行完或执行出错时为null
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * Nothing here clears the exception when a result is set, or the result when an exception is
	 * set; the caller fills whichever applies.
	 */
	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 任务执行中抛出的异常，执行成功时为null
	 */
	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
