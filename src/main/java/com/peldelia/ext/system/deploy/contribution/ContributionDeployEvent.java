/*
 * Immutable deploy event; its type is 1 for deploy and -1 for undeploy.
 */
package com.peldelia.ext.system.deploy.contribution;

/**
 * contribution部署事件：1为部署，-1为卸载
 */
public class ContributionDeployEvent {

	private final int type;

	public ContributionDeployEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
