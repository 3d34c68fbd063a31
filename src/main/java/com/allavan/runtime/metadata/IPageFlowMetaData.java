/*
 * A named page flow inside a contribution; its actions can be listed, named or looked up by name,
 * and getContributionMetaData returns the owner.
 */
package com.allavan.runtime.metadata;

public interface IPageFlowMetaData extends IMetaData {
	
	public String getName();
	public IPageFlowActionMetaData[] getActionMetaDatas();
	public String[] getActionNames();
	public IPageFlowActionMetaData getActionMetaData(String name);
	public IContributionMetaData getContributionMetaData();

}
