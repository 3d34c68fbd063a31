/*
 * Wraps one file as a model resource, reporting its name, suffix, URL, URI and contents. It
 * detects change by comparing the file's lastModified time with the time recorded at construction
 * or at the last resetTimeStamp. The owning contribution's metadata is looked up from the registry
 * on first request and then cached.
 */
package com.peldelia.runtime.resource.impl;

import com.allavan.runtime.resource.ContributionMetaData;
import com.peldelia.ext.runtime.resource.ResourceHelper;
import com.peldelia.ext.runtime.resource.model.IModelResource;
import com.peldelia.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class FileModelResource implements IModelResource, Serializable {

	private File file = null;

	private long fTimeStamp = 0;

	private ContributionMetaData contributionMetaData;

	public FileModelResource(String filePath) {
		this.file = new File(filePath);

		// Recording the time here means isModified stays false until the file changes after
		// construction.
		resetTimeStamp();
	}

	public FileModelResource(File file) {
		this.file = file;

		resetTimeStamp();
	}

	public String getPath() {
		return file.getPath();
	}

	public FileModelResource(URL url) {
		try {
			this.file = new File(url.toURI());
		} catch (URISyntaxException e) {
			// A URL that is no valid URI, such as one with a plain space, holds its path undecoded.
			this.file = new File(url.getFile());
		}

		resetTimeStamp();
	}

	public void resetTimeStamp() {
		fTimeStamp = lastModified();
	}

	protected long lastModified() {
		// A missing file also gives 0, so a file absent at construction counts as modified once it
		// appears.
		if (this.file != null) {
			return this.file.lastModified();
		} else {
			return 0;
		}
	}

	public boolean exists() {
		return this.file.exists();
	}

	public String getContributionName() {
		return ResourceHelper.getContributionDir(file);
	}

	public String getFileName() {
		return this.file.getName();
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(this.file);
	}

	public String getSuffix() {
		String suffix = "";
		String fileName = this.file.getName();
		int index = fileName.lastIndexOf(".");
		// Takes the text after the last dot, e.g. a.b.xml gives xml; a name with no dot, or with a
		// trailing dot, gives an empty suffix.
		if (index > -1) {
			suffix = fileName.substring(index + 1);
		}
		return suffix;
	}

	public String getURI() {
		return ResourceHelper.getResourceURI(this.file);
	}

	public URL getURL() {
		URL url = null;
		try {
			// File.toURL does not escape characters such as spaces; on failure null is returned.
			url = this.file.toURL();
		} catch (MalformedURLException e) {
		}
		return url;
	}

	public boolean isModified() {
		return fTimeStamp != lastModified();
	}

	public ContributionMetaData getOwnerContribution() {
		// Cached only once non-null, so a contribution not yet registered is looked up again on
		// the next call.
		if (contributionMetaData == null) {
			String contributionPath = ResourceHelper.getContributionDirPath(file);
			contributionMetaData = ContributionMetaDataRegistry.getInstance().getContributionMetaData(contributionPath);
		}
		return contributionMetaData;
	}

	@Override
	public String toString() {
		return file.toString();
	}

	public long getLastModified() {
		// Returns the recorded time, not the file's current one.
		return this.fTimeStamp;
	}

}
