package com.peldelia.common.schedule.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scheduler instances by name. An instance is created and started when it is first asked for;
 * shutdown stops them all (the runtime does so when it stops).
 */
public class SchedulerCache {

	private static final Map<String, SchedulerInstance> INSTANCES = new HashMap<String, SchedulerInstance>();

	private SchedulerCache() {
	}

	public static synchronized SchedulerInstance getSchedulerInstance(String name) {
		SchedulerInstance instance = INSTANCES.get(name);
		if (instance == null) {
			instance = new SchedulerInstance(name);
			INSTANCES.put(name, instance);
		}
		return instance;
	}

	public static synchronized void shutdown() {
		List<SchedulerInstance> instances = new ArrayList<SchedulerInstance>(INSTANCES.values());
		INSTANCES.clear();
		for (SchedulerInstance instance : instances) {
			instance.shutdown();
		}
	}
}
