/*
 * Carries one application's change lists to a running server as a serializable object. The
 * application name is fixed at construction; each list is null until its setter runs and is kept
 * as the given object, not copied.
 */
package com.peldelia.system.impl.deploy.file;

import java.io.Serializable;
import java.util.List;

/**
 * 发给运行中服务器的热更新事件：应用中新增、更新、删除的contribution目录及更新、删除的文件
 */
public class HotUpdateEvent implements Serializable {

	/**
	 * A fixed version id keeps serialized events readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final String appName;

	/**
	 * Being non-transient, every list given must itself be serializable for the event to
	 * serialize.
	 */
	private List<String> newContributions;

	private List<String> updatedContributions;

	private List<String> removedContributions;

	private List<String> updatedFiles;

	private List<String> removedFiles;

	public HotUpdateEvent(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public List<String> getNewContributions() {
		return newContributions;
	}

	public void setNewContributions(List<String> newContributions) {
		this.newContributions = newContributions;
	}

	public List<String> getUpdatedContributions() {
		return updatedContributions;
	}

	public void setUpdatedContributions(List<String> updatedContributions) {
		this.updatedContributions = updatedContributions;
	}

	public void setRemovedContributions(List<String> removedContributions) {
		this.removedContributions = removedContributions;
	}

	public List<String> getUpdatedFiles() {
		return updatedFiles;
	}

	public void setUpdatedFiles(List<String> updatedFiles) {
		this.updatedFiles = updatedFiles;
	}

	public void setRemovedFiles(List<String> removedFiles) {
		this.removedFiles = removedFiles;
	}
}
