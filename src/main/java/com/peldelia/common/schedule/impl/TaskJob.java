package com.peldelia.common.schedule.impl;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.common.schedule.impl.base.AbstractTaskDetail;
import com.peldelia.ext.common.schedule.ITaskListener;
import com.peldelia.ext.common.schedule.TaskExecutionContext;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Quartz job that runs a task: the task's listeners hear of the run before and after it, and a
 * failure of the run or of a before-listener is handed to the after-listeners and then to Quartz.
 */
public class TaskJob implements Job {

	/**
	 * Key of the task in the job's JobDataMap.
	 */
	public static final String TASK_KEY = "com.peldelia.common.schedule.task";

	private static Logger logger = TraceLoggerFactory.getLogger(TaskJob.class);

	public void execute(JobExecutionContext jobContext) throws JobExecutionException {
		AbstractTaskDetail task = (AbstractTaskDetail) jobContext.getJobDetail().getJobDataMap().get(TASK_KEY);
		TaskExecutionContext context = new TaskExecutionContext(task, jobContext);
		ITaskListener[] listeners = task.getTaskListeners();
		try {
			for (ITaskListener listener : listeners) {
				listener.taskBeforeExecuted(context);
			}
			context.setResult(task.execute(context));
		} catch (Throwable t) {
			context.setException(t);
		}
		for (ITaskListener listener : listeners) {
			listener.taskAfterExecuted(context);
		}
		if (context.getException() != null) {
			logger.error("Task '" + task.getTaskName() + "' failed.", context.getException());
			throw new JobExecutionException(context.getException());
		}
	}

	/**
	 * The job of a stateful task: the firings of its triggers do not run at the same time.
	 */
	@DisallowConcurrentExecution
	public static class Stateful extends TaskJob {
	}
}
