package com.peldelia.ext.common.schedule.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.common.schedule.impl.SchedulerCache;

/**
 * Starts the "default" scheduler that ScheduleManager's short forms use when the runtime starts,
 * and stops every scheduler when it stops.
 */
public class SchedulerStartupRuntimeListener implements IRuntimeListener {

	public void start(RuntimeEvent runtimeEvent) {
		SchedulerCache.getSchedulerInstance("default");
	}

	public void stop(RuntimeEvent runtimeEvent) {
		SchedulerCache.shutdown();
	}
}
