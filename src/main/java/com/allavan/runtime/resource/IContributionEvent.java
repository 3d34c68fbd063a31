/*
 * Event that hands listeners one contribution's metadata and its configuration.
 */
package com.allavan.runtime.resource;

import com.allavan.infra.config.Configuration;

public interface IContributionEvent {
	public ContributionMetaData getContributionMetaData();	
	

	public Configuration getContributionConfiguration();
}
