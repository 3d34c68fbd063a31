package com.peldelia.ext.sca.host.startup;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionEvent;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.sca.host.ScaSystem;

/**
 * Hands the contributions to the SCA runtime: each loaded one is added (queued until the domain
 * starts), the domain starts once all are loaded, and an unloaded one is removed.
 */
public class ScaContributionListener implements IContributionListener {
	private static Logger log = TraceLoggerFactory.getLogger(ScaContributionListener.class);

	public void load(IContributionEvent event) {
		ContributionMetaData metaData = event.getContributionMetaData();
		if (metaData == null) {
			log.warn("ContributionMetaData is null so that the load operate is stop.");
			return;
		}
		ScaSystem.getInstance().addContribution(metaData.getContributionLocation());
	}

	public void loadFinished(IContributionEvent event) {
		ScaSystem.getInstance().start();
	}

	public void unLoad(IContributionEvent event) {
		ContributionMetaData metaData = event.getContributionMetaData();
		if (metaData == null) {
			log.warn("ContributionMetaData is null so that the unLoad operate is stop.");
			return;
		}
		ScaSystem.getInstance().removeContribution(metaData.getContributionLocation());
	}
}
