/*
 * Builds ITaskDetail objects for the scheduler. Method, SCA service and logic-flow tasks are
 * filled from a target name, an operation and arguments. A Quartz Job is described as a method
 * task that points at the job's execute method. Each builder creates a fresh detail object, sets
 * its fields, adds the listeners one by one and then sets the stateful flag. The shorter overloads
 * supply an empty listener array.
 */
package com.peldelia.ext.common.schedule;

import com.peldelia.common.schedule.impl.base.LogicflowTaskDetail;
import com.peldelia.common.schedule.impl.base.MethodTaskDetail;
import com.peldelia.common.schedule.impl.base.SCAServiceTaskDetail;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;

public class TaskFactory {
	private TaskFactory() {

	}

	/**
	 * The overloads without listeners pass an empty array, which adds none.
	 */
	public static ITaskDetail getMethodTask(String taskName,
			String taskClassName, String taskMethodName, Object[] taskMethodArgs,
			boolean isStateful) {
		return getMethodTask(taskName, taskClassName, taskMethodName,
				taskMethodArgs, new ITaskListener[0], isStateful);
	}

	public static ITaskDetail getMethodTask(String taskName,
			String taskClassName, String taskMethodName,
			Object[] taskMethodArgs, ITaskListener[] listeners, boolean isStateful) {
		MethodTaskDetail methodtask = new MethodTaskDetail();
		methodtask.setTaskName(taskName);
		methodtask.setTargetName(taskClassName);
		methodtask.setTargetOperation(taskMethodName);
		methodtask.setTargetArgs(taskMethodArgs);
		// A null listener array adds nothing, but null elements inside a non-null array are passed
		// to addTaskListener unchecked.
		if (listeners != null) {
			for (ITaskListener listener : listeners) {
				methodtask.addTaskListener(listener);
			}
		}
		methodtask.setStateful(isStateful);
		return methodtask;
	}

	public static ITaskDetail getSCAServiceTask(String taskName,
			String serviceName, String serviceOperation, Object[] taskSCAArgs,
			boolean isStateful) {
		return getSCAServiceTask(taskName, serviceName, serviceOperation,
				taskSCAArgs, new ITaskListener[0], isStateful);
	}

	public static ITaskDetail getSCAServiceTask(String taskName,
			String serviceName, String serviceOperation, Object[] taskSCAArgs,
			ITaskListener[] listeners, boolean isStateful) {
		SCAServiceTaskDetail scaTask = new SCAServiceTaskDetail();
		scaTask.setTaskName(taskName);
		// For SCA tasks the target name holds the service name and the operation holds the service
		// operation.
		scaTask.setTargetName(serviceName);
		scaTask.setTargetOperation(serviceOperation);
		scaTask.setTargetArgs(taskSCAArgs);
		if (listeners != null) {
			for (ITaskListener listener : listeners) {
				scaTask.addTaskListener(listener);
			}
		}
		scaTask.setStateful(isStateful);
		return scaTask;
	}

	public static ITaskDetail getLogicflowTask(String taskName,
			String bizComponentName, String bizName, Object[] bizArgs,
			boolean isStateful) {
		return getLogicflowTask(taskName, bizComponentName, bizName, bizArgs,
				new ITaskListener[0], isStateful);
	}

	public static ITaskDetail getLogicflowTask(String taskName,
			String bizComponentName, String bizName, Object[] bizArgs,
			ITaskListener[] listeners, boolean isStateful) {
		LogicflowTaskDetail bizTask = new LogicflowTaskDetail();
		bizTask.setTaskName(taskName);
		// Logic-flow tasks store the component name as the target and bizName as the operation.
		bizTask.setTargetName(bizComponentName);
		bizTask.setTargetOperation(bizName);
		bizTask.setTargetArgs(bizArgs);
		if (listeners != null) {
			for (ITaskListener listener : listeners) {
				bizTask.addTaskListener(listener);
			}
		}
		bizTask.setStateful(isStateful);
		return bizTask;
	}
	public static ITaskDetail getQuartzJobTask(String taskName,Job quartzJob){
		MethodTaskDetail methodtask = new MethodTaskDetail();
		methodtask.setTaskName(taskName);
		// With a null job only the name is set, and target, operation, arguments and the stateful
		// flag stay at MethodTaskDetail's defaults.
		if(quartzJob!=null){
			methodtask.setTargetName(quartzJob.getClass().getName());
			methodtask.setTargetOperation("execute");
			// The single argument is the JobExecutionContext class name as a string, not a context
			// object.
			methodtask.setTargetArgs(new Object[]{JobExecutionContext.class.getName()});
			// A job that implements Quartz's StatefulJob makes the task stateful, and any other
			// job leaves it non-stateful.
			if(quartzJob instanceof StatefulJob)
				methodtask.setStateful(true);
			else
				methodtask.setStateful(false);
		}
		return methodtask;
	}
}
