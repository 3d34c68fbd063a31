/*
 * Holds the settings that every kind of task shares: its name, its target, the target operation
 * and arguments, whether it is stateful, its listeners and its extra Quartz data. Subclasses
 * interpret the target in execute. SchedulerInstance copies the Quartz data into the job and
 * stores a clone of the task, and TaskJob reads the listeners and calls execute on each firing.
 */
package com.peldelia.common.schedule.impl.base;

import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITaskListener;
import com.peldelia.ext.common.schedule.TaskExecutionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务描述的公共部分；子类在execute中执行目标（Java方法、SCA服务或逻辑流）
 */
public abstract class AbstractTaskDetail implements ITaskDetail {

	private static final long serialVersionUID = 1L;

	private String taskName;

	private String targetName;

	private String targetOperation;

	private Object[] targetArgs;

	private boolean stateful;

	/**
	 * Listeners are called in the order they were added.
	 */
	private ArrayList<ITaskListener> listeners = new ArrayList<ITaskListener>();

	/**
	 * The entries are copied into the job's JobDataMap when the task is added to a scheduler.
	 */
	private HashMap<Object, Object> jobDataMap = new HashMap<Object, Object>();

	/**
	 * 执行任务的目标，返回其结果
	 * 
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public abstract Object execute(TaskExecutionContext context) throws Throwable;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetOperation() {
		return targetOperation;
	}

	public void setTargetOperation(String targetOperation) {
		this.targetOperation = targetOperation;
	}

	/**
	 * The array itself is returned, and clone shares it, so subclasses must not write into it.
	 */
	public Object[] getTargetArgs() {
		return targetArgs;
	}

	public void setTargetArgs(Object[] targetArgs) {
		this.targetArgs = targetArgs;
	}

	public boolean isStateful() {
		return stateful;
	}

	public void setStateful(boolean stateful) {
		this.stateful = stateful;
	}

	public void addTaskListener(ITaskListener listener) {
		listeners.add(listener);
	}

	public ITaskListener[] getTaskListeners() {
		// A new array is returned on each call, so later changes to the listener list do not
		// affect an array a caller is already walking.
		return listeners.toArray(new ITaskListener[listeners.size()]);
	}

	public Map<?, ?> getQuartzJobDataMap() {
		// The live map is returned, so a caller's changes to it show up in the next copy made by
		// addTask.
		return jobDataMap;
	}

	public void putQuartzJobDataMap(Map<?, ?> map) {
		// Entries whose keys are already present are overwritten by those in the given map.
		jobDataMap.putAll(map);
	}

	@SuppressWarnings("unchecked")
	public ITaskDetail clone() {
		try {
			AbstractTaskDetail task = (AbstractTaskDetail) super.clone();
			task.listeners = (ArrayList<ITaskListener>) listeners.clone();
			task.jobDataMap = (HashMap<Object, Object>) jobDataMap.clone();
			return task;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static Class<?> loadClass(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The thread's context class loader is preferred, falling back to this class's loader when
		// the thread has none; the class is initialized on load.
		return Class.forName(className, true, loader != null ? loader : AbstractTaskDetail.class.getClassLoader());
	}
}
