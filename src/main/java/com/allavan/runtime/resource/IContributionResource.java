package com.allavan.runtime.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 *  
 * 功能说明： 描述组件资源最后的实际物理存在形态接口.<br>
 */
public interface IContributionResource {

	/**
	 * 功能说明：返回模型资源的URL定位
	 * @return IContributionResource's URL
	 */
	public URL getURL();
	/**
	 * 功能说明：返回模型资源的文件系统PATH
	 * @return IContributionResource's Path
	 */
	public String getPath();
	/**
	 * 功能说明：返回模型资源的URI
	 * @return IContributionResource's	URI
	 */
	public String getURI();
	/**
	 * 功能说明：返回模型资源的文件名称（不带扩展名）
	 * @return IContributionResource's File name
	 */
	public String getFileName();
	/**
	 * 功能说明：返回模型资源的扩展名
	 * @return IContributionResource's File suffix
	 */
	public String getSuffix();
	/**
	 * 功能说明：返回模型资源能否访问
	 * @return IContributionResource exists or not
	 */
	public boolean exists();
	
	/**
	 * 功能说明：资源是否被修改
	 * @return IContributionResource modified or not
	 */
	public boolean isModified();
	
	/**
	 * 功能说明：返回模型资源的流
	 * @return IContributionResource's InputStream
	 */
	public InputStream getInputStream() throws IOException;
	
	/**
	 * 功能说明：返回拥有模型资源的组件
	 * @return Owner IContribution of ContributionResource
	 */
	public ContributionMetaData getOwnerContribution();
	
	/**
	 * Time of the resource's last change. This interface fixes neither the unit nor the value for
	 * a resource that does not exist, so compare only values from one implementation.
	 */
	public long getLastModified() ;
}
