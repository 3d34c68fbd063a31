package com.peldelia.ext.common.schedule;

import java.io.Serializable;
import java.util.Map;

/**
 * Describes one schedulable task: its name, target class and operation, arguments, listeners and
 * Quartz job data. clone returns an ITaskDetail directly.
 */
public interface ITaskDetail extends Serializable,Cloneable{

	/**
	 * 返回任务名称
	 * 
	 * @return
	 */
	public String getTaskName();

	/**
	 * 返回执行该任务的方法所在的目标类名称（全名）
	 * 
	 * @return
	 */
	public String getTargetName();

	/**
	 * 返回执行该任务的方法名称
	 * 
	 * @return
	 */
	public String getTargetOperation();

	/**
	 * 获得要执行方法的参数类型
	 * 
	 * @return
	 */
	public Object[] getTargetArgs();

	/**
	 * 获得任务的任务监听器
	 * 
	 * @return
	 */
	public ITaskListener[] getTaskListeners();

	/**
	 * 判断任务是否为包含状态的任务，如果为true，表示多个trigger的触发互斥
	 * 
	 * @return
	 */
	public boolean isStateful();

	/**
	 * 返回任务的JobDataMap
	 * 
	 * @return
	 */
	public Map<?,?> getQuartzJobDataMap();

	/**
	 * 任务的JobDataMap
	 * 
	 * @param map
	 */
	public void putQuartzJobDataMap(Map<?,?> map);
	
	/**
	 * 返回任务的clone
	 * 
	 * @return
	 */
	public ITaskDetail clone();
}
