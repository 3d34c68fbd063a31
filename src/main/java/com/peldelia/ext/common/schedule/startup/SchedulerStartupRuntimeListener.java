/*
 * Hooks the scheduler cache into the start and stop events of the runtime.
 */
package com.peldelia.ext.common.schedule.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.common.schedule.impl.SchedulerCache;

/**
 * 运行时启动时启动ScheduleManager的简写方法所用的"default"调度器，运行时停止时停止所有调度器。
 */
public class SchedulerStartupRuntimeListener implements IRuntimeListener {

	public void start(RuntimeEvent runtimeEvent) {
		// The returned scheduler is discarded; the call is made only for its effect on the cache.
		SchedulerCache.getSchedulerInstance("default");
	}

	public void stop(RuntimeEvent runtimeEvent) {
		SchedulerCache.shutdown();
	}
}
