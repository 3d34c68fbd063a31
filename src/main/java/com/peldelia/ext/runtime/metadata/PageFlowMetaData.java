/*
 * Describes a page flow and its actions, with lookup by action name. setActionMetaDatas builds a
 * name-to-position map and a parallel name array from the given actions. getActionMetaData uses
 * the map to index the action array. When the name is absent, it throws EOSRuntimeException with
 * names gathered by walking up from the contribution to its application and server, using null for
 * any missing level.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowActionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.metadata.IServerMetaData;
import com.allavan.system.exception.EOSRuntimeException;

import java.util.HashMap;
import java.util.Map;

public class PageFlowMetaData implements IPageFlowMetaData {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private IContributionMetaData contributionMetaData;
	private IPageFlowActionMetaData[] actionMetaDatas;
	/**
	 * Maps each action name to its position in actionMetaDatas. It is null until
	 * setActionMetaDatas runs and null again after deleteAActionMetaDatas.
	 */
	private Map<String, Integer> actionNameIndexes;
	private String[] actionNames;
	
	/**
	 * @see IPageFlowMetaData#getContributionMetaData()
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
	 * @see IPageFlowMetaData#getName()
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
	public void setActionMetaDatas(IPageFlowActionMetaData[] metaDatas) {
		// Clears first, and the new values are assigned only after the loop, so a failure while
		// indexing leaves all three fields null rather than mixed.
		deleteAActionMetaDatas();
		Map<String, Integer> nameIndexes = new HashMap<String, Integer>();
		String[] names = new String[metaDatas.length];
		int i = 0;
		for (IPageFlowActionMetaData metaData : metaDatas) {
			// With repeated names the later position wins: actions x, y, x give x -> 2 and y -> 1,
			// while names still holds all three entries.
			nameIndexes.put(metaData.getName(), i);
			names[i] = metaData.getName();
			i++;
		}
		actionMetaDatas = metaDatas;
		actionNames = names;
		actionNameIndexes = nameIndexes;
	}

	public void deleteAActionMetaDatas() {
		actionNameIndexes = null;
		actionMetaDatas = null;
		actionNames = null;
	}

	/**
	 * @see IPageFlowMetaData#getActionMetaData(String)
	 * @param actionName
	 */
	public IPageFlowActionMetaData getActionMetaData(String actionName) {
		// Precondition: setActionMetaDatas has been called, so that the map exists.
		Integer index = actionNameIndexes.get(actionName);
		if (index == null) {
			IApplicationMetaData applicationMetaData = (contributionMetaData == null ? null
					: contributionMetaData.getApplicationMetaData());
			IServerMetaData serverMetaData = (applicationMetaData == null ? null
					: applicationMetaData.getServerMetaData());
			// Arguments in order are: server IP, application name, contribution name, page-flow
			// name and the requested action name.
			throw new EOSRuntimeException(
					ExceptionConstant.NOT_FOUND_PAGEFLOW_ACTION_META,
					new String[] {
							(serverMetaData != null ? serverMetaData.getIp()
									: null),
							(applicationMetaData == null ? null
									: applicationMetaData.getName()),
							(contributionMetaData == null ? null
									: contributionMetaData.getName()),
							getName(), actionName });
		}
		return actionMetaDatas[index];
	}

	/**
	 * @see IPageFlowMetaData#getActionMetaDatas()
	 */
	public IPageFlowActionMetaData[] getActionMetaDatas() {
		return actionMetaDatas;
	}

	/**
	 * @see IPageFlowMetaData#getActionNames()
	 */
	public String[] getActionNames() {
		return actionNames;
	}
}
