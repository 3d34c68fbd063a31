package com.allavan.runtime.resource;

import java.util.List;
import java.util.Map;

/**
 * 功能说明：资源变化事件接口.<br>
 */
public interface IResourceNotifyEvent {

	/**
	 * 获取添加的资源路径列表
	 * @return 资源路径列表
	 */
	public Map<String,List<String>> getAddedResource();
	/**
	 * 功能说明：获取更新的资源路径列表
	 * @return 资源路径列表
	 */
	public Map<String,List<String>> getUpdatedResource();
	/**
	 * 功能说明：获取删除的资源路径列表
	 * @return 资源路径列表
	 */
	public Map<String,List<String>> getRemovedResource();
	/**
	 * 功能说明：获取新增的业务单元标识列表名称
	 * @return 业务新增的业务单元名称
	 */
	public List<String> getAddedContribution();
	/**
	 * 功能说明：获取移除的业务单元名称
	 * @return 业务移除的业务单元名称
	 */
	public List<String> getRemovedContribution();

}
