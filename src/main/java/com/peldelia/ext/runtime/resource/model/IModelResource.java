package com.peldelia.ext.runtime.resource.model;

import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 *  The model resource, into IContributionModel.<br>
 */
public interface IModelResource extends IContributionResource {

	/**
	 * AbstractModelLoader identifies resources by URL in its log lines, while
	 * AbstractBatchModelLoader lists them by getPath.
	 */
	public URL getURL();

	public String getPath();

	/**
	 * @return the uri
	 */
	public String getURI();

	/**
	 * @return the fileName
	 */
	public String getFileName();

	/**
	 * @return the suffix
	 */
	public String getSuffix();

	/**
	 * @return the exists
	 */
	public boolean exists();

	public boolean isModified();

	public InputStream getInputStream() throws IOException;

	public ContributionMetaData getOwnerContribution();

	public long getLastModified();
}
