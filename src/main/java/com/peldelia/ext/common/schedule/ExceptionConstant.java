/*
 * Holds scheduling error codes as string constants, each with a Chinese message comment. The
 * private constructor stops the class from being instantiated, so callers read the codes
 * statically.
 */
package com.peldelia.ext.common.schedule;

public class ExceptionConstant {
	
	private ExceptionConstant(){
		
	}
	/**
	 * The codes share one prefix and step by ten.
	 */
	public static String SCHEDULING_13106010 = "13106010";//添加任务发生异常.
	public static String SCHEDULING_13106020 = "13106020";//任务已存在，不能重复添加.
	public static String SCHEDULING_13106030 = "13106030";//创建触发器异常，任务添加失败.
	public static String SCHEDULING_13106040 = "13106040";//任务不存在，不能添加触发器.
	public static String SCHEDULING_13106050 = "13106050";//任务已存在，触发器添加失败.
	public static String SCHEDULING_13106060 = "13106060";//任务不存在，更新触发器失败.
	public static String SCHEDULING_13106070 = "13106070";//停止调度服务失败.
	public static String SCHEDULING_13106080 = "13106080";//启动调度服务失败.
	public static String SCHEDULING_13106090 = "13106090";//触发器不存在.
}
