/*
 * Static facade over the scheduler instances held in SchedulerCache. Each operation comes in two
 * forms. One takes a scheduler instance name, looks that instance up on every call and delegates
 * to it. The shorter form passes the fixed name "default" to the first. No state is kept here, so
 * the instance's own behaviour on missing tasks or names decides what callers see. Detail queries
 * use true for isHeavy when the flag is omitted.
 */
package com.peldelia.ext.common.schedule;

import com.peldelia.common.schedule.impl.SchedulerCache;

import java.util.List;
import java.util.Map;

import org.quartz.SchedulerException;

public class ScheduleManager {

	/**
	 * Task state codes in the int form that getStateTaskNames accepts.
	 */
	public static final int STATE_NORMAL = 0;

	public static final int STATE_PAUSED = 1;

	public static final int STATE_COMPLETE = 2;

	public static final int STATE_ERROR = 3;

	/**
	 * Task kind codes, numbered from 1, while the state codes start at 0.
	 */
	public static final int TASK_TYPE_SERVICE = 1;

	public static final int TASK_TYPE_LOGICFLOW = 2;

	public static final int TASK_TYPE_JAVA = 3;

	public static final int TASK_TYPE_QUARTZ = 4;

	public static final int TASK_TYPE_OTHER = 5;

	/********************************************** 调度器接口实现开始 *******************************************/
	
	public static boolean isSchedulerStarted() {
		// The no-name overloads from here down all target the instance registered as "default".
		// Changing that literal in one place but not the others would split calls across
		// instances.
		return isSchedulerStarted("default");
	}

	public static void addTask(ITaskDetail task) throws ScheduleRuntimeException {
		addTask("default", task);
	}

	public static void addTrigger(String taskName, ITrigger[] trigger) throws ScheduleRuntimeException {
		addTrigger("default", taskName, trigger);
	}

	public static void addTask(ITaskDetail task, ITrigger trigger) throws ScheduleRuntimeException {
		addTask("default", task, trigger);
	}

	public static void addTask(ITaskDetail task, ITrigger[] trigger) throws ScheduleRuntimeException {
		addTask("default", task, trigger);
	}

	/**
	 * isReplace and isLanchingAtOnce are forwarded unchanged, so their effect is decided by the
	 * scheduler instance.
	 */
	public static void addTask(ITaskDetail task, ITrigger[] trigger, boolean isReplace,
			boolean isLanchingAtOnce) throws ScheduleRuntimeException {
		addTask("default", task, trigger, isReplace, isLanchingAtOnce);
	}

	public static void updateTask(String taskName, ITrigger trigger) throws ScheduleRuntimeException {
		updateTask("default", taskName, trigger);
	}

	public static void updateTask(String taskName, ITrigger[] trigger) throws ScheduleRuntimeException {
		updateTask("default", taskName, trigger);
	}

	public static void updateTask(String taskName, ITrigger[] trigger, boolean isLanchingAtOnce)
			throws ScheduleRuntimeException {
		updateTask("default", taskName, trigger, isLanchingAtOnce);
	}

	public static void deleteTask(String taskName) throws ScheduleRuntimeException {
		deleteTask("default", taskName);
	}

	/**
	 * Delegates to deleteAllTask rather than a deleteTask(String) overload, because that signature
	 * would clash with deleteTask(taskName). pauseAllTask and resumeAllTask are named the same way
	 * for the same reason.
	 */
	public static void deleteTask() throws ScheduleRuntimeException {
		deleteAllTask("default");
	}

	public static String[] getAllTaskName() throws ScheduleRuntimeException {
		return getAllTaskName("default");
	}

	public static void pauseTask(String taskName) throws ScheduleRuntimeException {
		pauseTask("default", taskName);
	}

	/**
	 * Declares Quartz's checked SchedulerException rather than ScheduleRuntimeException, so
	 * callers must handle or declare it.
	 */
	public static void pauseTask() throws SchedulerException {
		pauseAllTask("default");
	}

	public static void resumeTask(String taskName) throws ScheduleRuntimeException {
		resumeTask("default", taskName);
	}

	public static void resumeTask() throws ScheduleRuntimeException {
		resumeAllTask("default");
	}

	public static String[] getStateTaskNames(int state) {
		return getStateTaskNames("default", state);
	}

	/**
	 * Omitting isHeavy asks for the heavy detail (true), as every shorter getTaskDetail and
	 * getAllTaskDetail overload does.
	 */
	public static Map<String, Object> getTaskDetail(String taskName) {
		return getTaskDetail(taskName, true);
	}
	
	public static Map<String, Object> getTaskDetail(String taskName,boolean isHeavy) {
		return getTaskDetail("default", taskName,isHeavy);
	}

	public static List<Map<String, Object>> getAllTaskDetail() {
		return getAllTaskDetail(true);
	}
	
	public static List<Map<String, Object>> getAllTaskDetail(boolean isHeavy) {
		return getAllTaskDetail("default",isHeavy);
	}
	/********************************************** 调度器接口实现结束 *******************************************/



	public static boolean isSchedulerStarted(String schedulerInstanceName) {
		// Resolves the instance by name on every call, so the answer always reflects that
		// instance's current started state.
		return SchedulerCache.getSchedulerInstance(schedulerInstanceName).isStarted();
	}

	/**
	 * The single-trigger and trigger-array forms of addTask and updateTask map onto the instance's
	 * matching overloads one to one.
	 */
	public static void addTask(String schedulerInstanceName, ITaskDetail task) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).addTask(task);
	}

	public static void addTrigger(String schedulerInstanceName, String taskName, ITrigger[] trigger) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).addTrigger(taskName, trigger);
	}

	public static void addTask(String schedulerInstanceName, ITaskDetail task, ITrigger trigger) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).addTask(task, trigger);
	}

	public static void addTask(String schedulerInstanceName, ITaskDetail task, ITrigger[] trigger) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).addTask(task, trigger);
	}

	public static void addTask(String schedulerInstanceName, ITaskDetail task, ITrigger[] trigger, boolean isReplace,
			boolean isLanchingAtOnce) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).addTask(task, trigger, isReplace, isLanchingAtOnce);
	}

	public static void updateTask(String schedulerInstanceName, String taskName, ITrigger trigger) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).updateTask(taskName, trigger);
	}

	public static void updateTask(String schedulerInstanceName, String taskName, ITrigger[] trigger) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).updateTask(taskName, trigger);
	}

	public static void updateTask(String schedulerInstanceName, String taskName, ITrigger[] trigger, boolean isLanchingAtOnce)
			throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).updateTask(taskName, trigger, isLanchingAtOnce);
	}

	public static void deleteTask(String schedulerInstanceName, String taskName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).deleteTask(taskName);
	}

	/**
	 * Maps onto the instance's no-argument deleteTask, and pauseAllTask and resumeAllTask below
	 * follow the same pattern.
	 */
	public static void deleteAllTask(String schedulerInstanceName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).deleteTask();
	}

	public static String[] getAllTaskName(String schedulerInstanceName) throws ScheduleRuntimeException {
		return SchedulerCache.getSchedulerInstance(schedulerInstanceName).getAllTaskName();
	}

	public static void pauseTask(String schedulerInstanceName, String taskName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).pauseTask(taskName);
	}

	/**
	 * Declares SchedulerException, which the default-name pauseTask() passes on to its callers.
	 */
	public static void pauseAllTask(String schedulerInstanceName) throws SchedulerException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).pauseTask();
	}

	public static void resumeTask(String schedulerInstanceName, String taskName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).resumeTask(taskName);
	}

	public static void resumeAllTask(String schedulerInstanceName) throws ScheduleRuntimeException {
		SchedulerCache.getSchedulerInstance(schedulerInstanceName).resumeTask();
	}

	/**
	 * state is passed straight through, and nothing here checks that it is one of the STATE_
	 * codes.
	 */
	public static String[] getStateTaskNames(String schedulerInstanceName, int state) {
		return SchedulerCache.getSchedulerInstance(schedulerInstanceName).getStateTaskNames(state);
	}

	/**
	 * The shorter forms set isHeavy to true before reaching the instance.
	 */
	public static Map<String, Object> getTaskDetail(String schedulerInstanceName, String taskName) {
		return getTaskDetail(schedulerInstanceName, taskName, true);
	}
	
	public static Map<String, Object> getTaskDetail(String schedulerInstanceName, String taskName,boolean isHeavy) {
		return SchedulerCache.getSchedulerInstance(schedulerInstanceName).getTaskDetail(taskName,isHeavy);
	}

	public static List<Map<String, Object>> getAllTaskDetail(String schedulerInstanceName) {
		return getAllTaskDetail(schedulerInstanceName,true);
	}
	
	/**
	 * Returns the list built by the instance, and this method does not copy it.
	 */
	public static List<Map<String, Object>> getAllTaskDetail(String schedulerInstanceName,boolean isHeavy) {
		return SchedulerCache.getSchedulerInstance(schedulerInstanceName).getAllTaskDetail(isHeavy);
	}
}
