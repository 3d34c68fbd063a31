/*
 * Wraps a Quartz Trigger with a type code (simple, cron or other) and must be cloneable and
 * serializable.
 */
package com.peldelia.ext.common.schedule;

import java.io.Serializable;

import org.quartz.Trigger;

public interface ITrigger extends Cloneable,Serializable{

	int SIMPLE_TRIGGER = 1;

	int CRON_TRIGGER = 2;

	int OTHER_TRIGGER = 0;

	/**
	 * 获取trigger类型.
	 * @return
	 */
	public int getTriggerType();

	/**
	 * 获取trigger.
	 * @return
	 */
	public Trigger getTrigger();

	public ITrigger clone();
}
