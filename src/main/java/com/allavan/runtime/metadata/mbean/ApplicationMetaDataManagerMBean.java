package com.allavan.runtime.metadata.mbean;

import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;

/**
 * 功能说明：获取当前应用所有元数据Management Bean.<br>
 */
public interface ApplicationMetaDataManagerMBean {

	/**
	 * MBean名称
	 */
	public static final String MBEAN_NAME = "ApplicationMetaDataManagerMBean";

	/**
	 * 该方法会获取所有单元的IContributionMetaData信息。
	 * @return IContributionMetaData[]
	 * @see com.allavan.runtime.metadata.IContributionMetaData
	 */
	IContributionMetaData[] getContributionMetaDatas();

	/**
	 * 该方法会获取当前所有sdo元数据，不能获取单元的sdo。
	 * @return ISDOTypeMetaData[] 当前所有sdo元数据
	 * @see com.allavan.runtime.metadata.ISDOTypeMetaData
	 */
	ISDOTypeMetaData[] getSDOTypeMetaDatas();

	/**
	 * 该方法会获取指定的contributionMetaData的对应单元包含的所有biz的元数据，
	 * 在线程中禁止调用该方法，因为会使用到单元当前所在的ClassLoader。
	 * @param metaData
	 *            单元的IContributionMetaData
	 * @return IBizMetaData[] 单元的biz元数据
	 * @see com.allavan.runtime.metadata.IBizMetaData
	 */
	IBizMetaData[] getBizMetaDatas(IContributionMetaData metaData);

	/**
	 * 该方法会获取指定单元的IPageFlowMetaData信息。
	 * @param contributionMetaData
	 *            单元的IContributionMetaData
	 * @return IPageFlowMetaData[]
	 * @see com.allavan.runtime.metadata.IPageFlowMetaData
	 */
	public IPageFlowMetaData[] getPageFlowMetaDatas(IContributionMetaData contributionMetaData);

	/**
	 * 该方法会获取指定单元的IServiceMetaData信息。
	 * @param contributionMetaData
	 *            单元的IContributionMetaData
	 * @return IServiceMetaData[]
	 * @see com.allavan.runtime.metadata.IServiceMetaData
	 */
	public IServiceMetaData[] getServiceMetaDatas(IContributionMetaData contributionMetaData);
}
