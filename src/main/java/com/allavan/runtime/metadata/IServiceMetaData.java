/*
 * A service in a contribution; its operations can be listed or fetched by operation name, and
 * getContributionMetaData returns the owner.
 */
package com.allavan.runtime.metadata;

public interface IServiceMetaData extends IMetaData {
	
	public String getName();
	public IOperationMetaData[] getOperationMetaDatas();
	public String[] getOperationNames();
	public IOperationMetaData getOperationMetaData(String operationName);
	public IContributionMetaData getContributionMetaData();

}
