/*
 * Callbacks for a contribution being loaded, having finished loading, and being unloaded.
 */
package com.allavan.runtime.resource;

import java.util.EventListener;

public interface IContributionListener extends EventListener{
	public void load(IContributionEvent event);
	public void loadFinished(IContributionEvent event);
	public void unLoad(IContributionEvent event);
}
