/*
 * Mutable holder for one page-flow action: its name, the type descriptors of its parameters and,
 * separately, the parameter names. PageFlowMetaData indexes actions by getName() when
 * setActionMetaDatas runs, so a later rename does not move the action to a new key.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IPageFlowActionMetaData;
import com.allavan.runtime.metadata.ITypeMetaData;

public class PageFlowActionMetaData implements IPageFlowActionMetaData {
	private static final long serialVersionUID = 1L;
	
	private String name;
	/**
	 * Kept apart from parameterNames; nothing here checks that the two arrays match in length or
	 * order.
	 */
	private ITypeMetaData[] parameterMetaDatas;
	private String[] parameterNames;
	/**
	 * @see IPageFlowActionMetaData#getName()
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
	 * @see IPageFlowActionMetaData#getParameterMetaDatas()
	 */
	public ITypeMetaData[] getParameterMetaDatas() {
		return parameterMetaDatas;
	}
	
	/**
	 * @param parameterMetaDatas
	 */
	public void setParameterMetaDatas(ITypeMetaData[] parameterMetaDatas) {
		this.parameterMetaDatas = parameterMetaDatas;
	}

	/**
	 * @see IPageFlowActionMetaData#getParameterNames()
	 */
	public String[] getParameterNames() {
		return parameterNames;
	}
	
	/**
	 * @param paramterNames
	 */
	public void setParameterNames(String[] paramterNames) {
		this.parameterNames = paramterNames;
	}
}
