/*
 * Holds a biz operation's parameter and return names, added to the OperationMetaData it extends,
 * and a link to the contribution that holds it. The name arrays are stored as given.
 * ContributionMetaData sets the link when it takes the operation in and resets it to null when it
 * drops it.
 */
package com.peldelia.ext.runtime.metadata;

import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;

/**
 * biz（逻辑流）的元数据：操作名、参数和返回值的类型与名称，及所属的contribution
 */
public class BizMetaData extends OperationMetaData implements IBizMetaData {

	private static final long serialVersionUID = 1L;

	private IContributionMetaData contributionMetaData;

	private String[] parameterNames;

	private String[] returnNames;

	public IContributionMetaData getContributionMetaData() {
		return contributionMetaData;
	}

	/**
	 * 内部使用
	 */
	public void setContributionMetaData(IContributionMetaData contributionMetaData) {
		this.contributionMetaData = contributionMetaData;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public void setParameterNames(String[] parameterNames) {
		this.parameterNames = parameterNames;
	}

	public String[] getReturnNames() {
		return returnNames;
	}

	public void setReturnNames(String[] returnNames) {
		this.returnNames = returnNames;
	}
}
