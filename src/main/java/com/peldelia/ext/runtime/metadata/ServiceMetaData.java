/*
 * Describes a service within a contribution and its operations, with lookup by operation name.
 * setOperationMetaDatas records each operation's position in a hash map and copies the names into
 * a parallel array in input order. getOperationMetaData uses that position to index the operation
 * array. An unknown name raises EOSRuntimeException with names gathered from the contribution up
 * to its application and server, using null for any missing level.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IOperationMetaData;
import com.allavan.runtime.metadata.IServerMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.HashMap;
import java.util.Map;

public class ServiceMetaData implements IServiceMetaData {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private IContributionMetaData contributionMetaData;
	private IOperationMetaData[] operationMetaDatas;
	/**
	 * Null until setOperationMetaDatas runs, and null again after deleteOperationMetaDatas.
	 */
	private Map<String, Integer> operationNameIndexes;
	private String[] operationNames;

	/**
	 * @see IServiceMetaData#getContributionMetaData()
	 */
	public IContributionMetaData getContributionMetaData() {
		return contributionMetaData;
	}

	/**
	 * @param contributionMetaData
	 */
	public void setContributionMetaData(
			IContributionMetaData contributionMetaData) {
		this.contributionMetaData = contributionMetaData;
	}

	/**
	 * @see IServiceMetaData#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param metaDatas
	 */
	public void setOperationMetaDatas(IOperationMetaData[] metaDatas) {
		// Clearing first, and assigning only after the loop, means a null array or a null entry
		// leaves all three fields null rather than mixed.
		deleteOperationMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		int i = 0;
		for (IOperationMetaData metaData : metaDatas) {
			// With repeated names, operations a, b, a yield a -> 2 and b -> 1, and names [a, b,
			// a].
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
		}
		operationMetaDatas = metaDatas;
		operationNames = names;
		operationNameIndexes = nameIndexes;
	}

	public void deleteOperationMetaDatas() {
		operationNameIndexes = null;
		operationMetaDatas = null;
		operationNames = null;
	}

	/**
	 * @see IServiceMetaData#getOperationMetaData(String)
	 * @param operationName
	 */
	public IOperationMetaData getOperationMetaData(String operationName) {
		// Precondition: setOperationMetaDatas has been called, so that the map exists.
		Integer index = operationNameIndexes.get(operationName);
		if (index == null) {
			IApplicationMetaData applicationMetaData = (contributionMetaData == null ? null
					: contributionMetaData.getApplicationMetaData());
			IServerMetaData serverMetaData = (applicationMetaData == null ? null
					: applicationMetaData.getServerMetaData());
			// Arguments in order are: server IP, application name, contribution name, service name
			// and the requested operation name.
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_SERVICE_OPERATION_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp()
									: null),
							(applicationMetaData == null ? null
									: applicationMetaData.getName()),
							(contributionMetaData == null ? null
									: contributionMetaData.getName()),
							getName(), operationName });
		}
		return operationMetaDatas[index];
	}

	/**
	 * @see IServiceMetaData#getOperationMetaDatas()
	 */
	public IOperationMetaData[] getOperationMetaDatas() {
		return operationMetaDatas;
	}

	/**
	 * @see IServiceMetaData#getOperationNames()
	 */
	public String[] getOperationNames() {
		return operationNames;
	}
}
