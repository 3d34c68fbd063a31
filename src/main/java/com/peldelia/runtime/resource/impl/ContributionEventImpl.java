/*
 * Holds a contribution's configuration and metadata for contribution listeners.
 * ContributionListenerManager builds one for each notification from its registries, and the
 * getters return the constructor arguments unchanged, null included.
 */
package com.peldelia.runtime.resource.impl;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionEvent;

public class ContributionEventImpl implements IContributionEvent {

	private Configuration contributionConfiguration = null;
	
	private ContributionMetaData contributionMetaData =null;
	
	public ContributionEventImpl(Configuration contributionConfiguration,
			ContributionMetaData contributionMetaData) {
		super();
		this.contributionConfiguration = contributionConfiguration;
		this.contributionMetaData = contributionMetaData;
	}

	public Configuration getContributionConfiguration() {
		return this.contributionConfiguration;
	}

	public ContributionMetaData getContributionMetaData() {
		return this.contributionMetaData;
	}
	
	

	

}
