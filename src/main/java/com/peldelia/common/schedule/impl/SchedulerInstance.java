/*
 * Runs one Quartz scheduler under a given name, started on construction with a ten-thread pool,
 * and maps each task to a durable job in the default group keyed by the task name. addTask stores
 * a clone of the ITaskDetail in the job's data map under TaskJob.TASK_KEY, next to the task's own
 * Quartz data, and picks TaskJob.Stateful for stateful tasks so their firings do not overlap;
 * TaskJob reads that clone back on each firing. Every method that takes ITriggers rebuilds them
 * for the job key before it changes the scheduler, so a bad trigger fails before the old job or
 * triggers are touched. Queries derive a task's state and fire times from its triggers, and each
 * SchedulerException except the one from pauseTask() comes out as ScheduleRuntimeException.
 */
package com.peldelia.common.schedule.impl;

import com.peldelia.ext.common.schedule.ExceptionConstant;
import com.peldelia.ext.common.schedule.ITaskDetail;
import com.peldelia.ext.common.schedule.ITrigger;
import com.peldelia.ext.common.schedule.ScheduleManager;
import com.peldelia.ext.common.schedule.ScheduleRuntimeException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.Trigger.TriggerState;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.simpl.SimpleThreadPool;

/**
 * One named Quartz scheduler (in-memory job store). A task is a durable Quartz job named after the
 * task, so it stays listed, in the complete state, once its triggers are done; its triggers are
 * the Quartz triggers of the ITriggers handed in, bound to that job.
 */
public class SchedulerInstance {

	/**
	 * Used as the Quartz instance name and as the parameter of the scheduler-level error codes.
	 */
	private final String name;

	private final Scheduler scheduler;

	SchedulerInstance(String name) {
		this.name = name;
		Properties props = new Properties();
		// Quartz gives the scheduler this instance name; the thread count of ten caps how many
		// task runs can proceed at the same time.
		props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, name);
		props.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, SimpleThreadPool.class.getName());
		props.setProperty("org.quartz.threadPool.threadCount", "10");
		try {
			scheduler = new StdSchedulerFactory(props).getScheduler();
			// The scheduler is started here, so a task fires as soon as it is added; a failure to
			// create or start it gives 13106080.
			scheduler.start();
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106080, new Object[] { name }, e);
		}
	}

	void shutdown() {
		try {
			// Quartz's no-argument shutdown does not wait for running jobs to finish.
			scheduler.shutdown();
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106070, new Object[] { name }, e);
		}
	}

	public boolean isStarted() {
		try {
			// Both checks are needed so that a scheduler that has been shut down reports false.
			return scheduler.isStarted() && !scheduler.isShutdown();
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	public void addTask(ITaskDetail task) {
		// With no triggers the job is kept only because it is durable: it never fires on its own,
		// and getState reports it complete.
		addTask(task, new ITrigger[0], false, false);
	}

	public void addTask(ITaskDetail task, ITrigger trigger) {
		addTask(task, new ITrigger[] { trigger });
	}

	public void addTask(ITaskDetail task, ITrigger[] trigger) {
		addTask(task, trigger, false, false);
	}

	/**
	 * isReplace replaces a task of the same name with its triggers; isLanchingAtOnce also runs the
	 * task once right away.
	 */
	public void addTask(ITaskDetail task, ITrigger[] trigger, boolean isReplace, boolean isLanchingAtOnce) {
		// A JobKey without a group lives in the default group, which is the only group
		// getAllTaskName reads.
		JobKey key = new JobKey(task.getTaskName());
		Object[] params = new Object[] { task.getTaskName() };
		// Without isReplace an existing name is rejected with 13106020 before anything in the
		// scheduler changes.
		if (exists(key) && !isReplace) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106020, params);
		}
		Set<Trigger> triggers = toQuartzTriggers(key, trigger, ExceptionConstant.SCHEDULING_13106030);
		// The task's own data goes in first, so an entry of its own under TASK_KEY is overwritten
		// by the task clone.
		JobDataMap data = new JobDataMap(task.getQuartzJobDataMap());
		// A clone is stored so that later changes to the caller's task object do not reach the
		// scheduled job.
		data.put(TaskJob.TASK_KEY, task.clone());
		JobDetail job = JobBuilder.newJob(task.isStateful() ? TaskJob.Stateful.class : TaskJob.class)
				.withIdentity(key).storeDurably().usingJobData(data).build();
		try {
			// Deleting first removes the old job together with its triggers, so scheduleJob with
			// replace set to false does not collide; if scheduleJob then fails, the old task stays
			// deleted.
			scheduler.deleteJob(key);
			scheduler.scheduleJob(job, triggers, false);
			if (isLanchingAtOnce) {
				// triggerJob fires the job once now, in addition to whatever its triggers
				// schedule.
				scheduler.triggerJob(key);
			}
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106010, params, e);
		}
	}

	public void addTrigger(String taskName, ITrigger[] trigger) {
		JobKey key = new JobKey(taskName);
		// An unknown task name gives 13106040 before any trigger is built.
		if (!exists(key)) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106040, new Object[] { taskName });
		}
		try {
			// The triggers are scheduled one at a time; if Quartz rejects one, for example because
			// its key is already in use, the triggers scheduled before it stay in place.
			for (Trigger quartzTrigger : toQuartzTriggers(key, trigger, ExceptionConstant.SCHEDULING_13106050)) {
				scheduler.scheduleJob(quartzTrigger);
			}
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106050, new Object[] { taskName }, e);
		}
	}

	public void updateTask(String taskName, ITrigger trigger) {
		updateTask(taskName, new ITrigger[] { trigger });
	}

	public void updateTask(String taskName, ITrigger[] trigger) {
		updateTask(taskName, trigger, false);
	}

	/**
	 * Replaces all triggers of the task with the given ones.
	 */
	public void updateTask(String taskName, ITrigger[] trigger, boolean isLanchingAtOnce) {
		JobKey key = new JobKey(taskName);
		if (!exists(key)) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106060, new Object[] { taskName });
		}
		Set<Trigger> triggers = toQuartzTriggers(key, trigger, ExceptionConstant.SCHEDULING_13106030);
		try {
			// Removing every old trigger does not remove the job, because the job is durable.
			for (Trigger old : scheduler.getTriggersOfJob(key)) {
				scheduler.unscheduleJob(old.getKey());
			}
			for (Trigger quartzTrigger : triggers) {
				scheduler.scheduleJob(quartzTrigger);
			}
			if (isLanchingAtOnce) {
				scheduler.triggerJob(key);
			}
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	public void deleteTask(String taskName) {
		try {
			// deleteJob returns false when no job has this name, which is reported as 13106090.
			if (!scheduler.deleteJob(new JobKey(taskName))) {
				throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106090, new Object[] { taskName });
			}
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	/**
	 * Deletes every task.
	 */
	public void deleteTask() {
		try {
			// clear removes every job and trigger of this scheduler, whatever its state.
			scheduler.clear();
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	public String[] getAllTaskName() {
		try {
			List<String> names = new ArrayList<String>();
			// Only the default group is read, since every job created here is keyed in that group.
			for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(Scheduler.DEFAULT_GROUP))) {
				names.add(key.getName());
			}
			return names.toArray(new String[names.size()]);
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	public void pauseTask(String taskName) {
		JobKey key = existingTask(taskName);
		try {
			scheduler.pauseJob(key);
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	/**
	 * Pauses every task, and the tasks added later.
	 */
	public void pauseTask() throws SchedulerException {
		// Unlike the other methods, this one lets Quartz's SchedulerException reach the caller
		// unwrapped.
		scheduler.pauseAll();
	}

	public void resumeTask(String taskName) {
		JobKey key = existingTask(taskName);
		try {
			scheduler.resumeJob(key);
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	public void resumeTask() {
		try {
			scheduler.resumeAll();
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106080, new Object[] { name }, e);
		}
	}

	/**
	 * The names of the tasks in the given state, one of ScheduleManager.STATE_*.
	 */
	public String[] getStateTaskNames(int state) {
		List<String> names = new ArrayList<String>();
		for (String taskName : getAllTaskName()) {
			// The state is computed separately for each name, so every call queries the triggers
			// of every task.
			if (getState(new JobKey(taskName)) == state) {
				names.add(taskName);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * taskName, state, nextFireTime and previousFireTime of the task, null when there is no such
	 * task; isHeavy adds taskDetail (a copy of the ITaskDetail) and triggers (its Quartz triggers).
	 */
	public Map<String, Object> getTaskDetail(String taskName, boolean isHeavy) {
		JobKey key = new JobKey(taskName);
		try {
			JobDetail job = scheduler.getJobDetail(key);
			if (job == null) {
				return null;
			}
			List<? extends Trigger> triggers = scheduler.getTriggersOfJob(key);
			// next keeps the earliest coming fire time and previous the latest past one; for
			// triggers next due at t2 and t1, with t1 before t2, next is t1, and both stay null
			// when no trigger has such a time.
			Date next = null;
			Date previous = null;
			for (Trigger trigger : triggers) {
				Date time = trigger.getNextFireTime();
				if (time != null && (next == null || time.before(next))) {
					next = time;
				}
				time = trigger.getPreviousFireTime();
				if (time != null && (previous == null || time.after(previous))) {
					previous = time;
				}
			}
			Map<String, Object> detail = new HashMap<String, Object>();
			detail.put("taskName", taskName);
			detail.put("state", getState(key));
			detail.put("nextFireTime", next);
			detail.put("previousFireTime", previous);
			if (isHeavy) {
				// The caller gets a clone, so changing it does not alter the stored task.
				detail.put("taskDetail", ((ITaskDetail) job.getJobDataMap().get(TaskJob.TASK_KEY)).clone());
				// The triggers are copied into a new list before they are returned.
				detail.put("triggers", new ArrayList<Trigger>(triggers));
			}
			return detail;
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	public List<Map<String, Object>> getAllTaskDetail(boolean isHeavy) {
		List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
		for (String taskName : getAllTaskName()) {
			Map<String, Object> detail = getTaskDetail(taskName, isHeavy);
			// A null means getTaskDetail no longer found the job, for example one deleted after
			// the names were read.
			if (detail != null) {
				details.add(detail);
			}
		}
		return details;
	}

	private boolean exists(JobKey key) {
		try {
			return scheduler.checkExists(key);
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}

	private JobKey existingTask(String taskName) {
		JobKey key = new JobKey(taskName);
		if (!exists(key)) {
			throw new ScheduleRuntimeException(ExceptionConstant.SCHEDULING_13106090, new Object[] { taskName });
		}
		return key;
	}

	/**
	 * Copies of the ITriggers' Quartz triggers bound to the task's job; a missing trigger gives the
	 * code handed in.
	 */
	private static Set<Trigger> toQuartzTriggers(JobKey key, ITrigger[] triggers, String code) {
		// A LinkedHashSet keeps the triggers in the order given; a null array gives an empty set.
		Set<Trigger> result = new LinkedHashSet<Trigger>();
		if (triggers != null) {
			for (ITrigger trigger : triggers) {
				try {
					// getTriggerBuilder copies the trigger's settings, its key included, into a
					// new builder, and forJob binds the result to this job; the ITrigger's own
					// trigger is left unchanged.
					result.add(trigger.getTrigger().getTriggerBuilder().forJob(key).build());
				} catch (RuntimeException e) {
					throw new ScheduleRuntimeException(code, new Object[] { key.getName() }, e);
				}
			}
		}
		return result;
	}

	/**
	 * A task's state follows its triggers: error if one is in error, else normal if one may fire,
	 * else paused if one is paused, else complete (also when it has none).
	 */
	private int getState(JobKey key) {
		try {
			// Starting from complete, an ERROR trigger returns at once, while later triggers can
			// only raise the state; for example, PAUSED followed by NORMAL gives normal, and
			// NORMAL followed by PAUSED also stays normal.
			int state = ScheduleManager.STATE_COMPLETE;
			for (Trigger trigger : scheduler.getTriggersOfJob(key)) {
				TriggerState triggerState = scheduler.getTriggerState(trigger.getKey());
				if (triggerState == TriggerState.ERROR) {
					return ScheduleManager.STATE_ERROR;
				} else if (triggerState == TriggerState.NORMAL || triggerState == TriggerState.BLOCKED) {
					state = ScheduleManager.STATE_NORMAL;
				} else if (triggerState == TriggerState.PAUSED && state == ScheduleManager.STATE_COMPLETE) {
					state = ScheduleManager.STATE_PAUSED;
				}
			}
			return state;
		} catch (SchedulerException e) {
			throw new ScheduleRuntimeException(e);
		}
	}
}
