/*
 * Mutable holder for one batch of changes: contribution paths added and removed as lists, and
 * resources added, updated and removed as maps from a string key to lists of strings. Every field
 * starts null and each setter stores the given reference as is, so a getter returns null until its
 * setter has run.
 */
package com.peldelia.runtime.resource.impl;

import com.allavan.runtime.resource.IResourceNotifyEvent;

import java.util.List;
import java.util.Map;

public class DefaultResourceNotifyEvent implements IResourceNotifyEvent {

	/**
	 * 同一批发生的Contribution添加操作
	 */
	private List<String> addedContribution;
	
	/**
	 * Contributions removed in the same batch.
	 */
	private List<String> removedContribution;
	
	private Map<String,List<String>> addedResource;

	private Map<String,List<String>> updatedResource;
	
	private Map<String,List<String>> removedResource;
	
	public List<String> getAddedContribution() {
		return addedContribution;
	}
	
	public void setAddedContribution(List<String> addedContribution) {
		this.addedContribution = addedContribution;
	}
	
	public Map<String, List<String>> getAddedResource() {
		return addedResource;
	}
	
	public void setAddedResource(Map<String, List<String>> addedResource) {
		this.addedResource = addedResource;
	}
	
	public List<String> getRemovedContribution() {
		return removedContribution;
	}
	
	public void setRemovedContribution(List<String> removedContribution) {
		this.removedContribution = removedContribution;
	}
	
	public Map<String, List<String>> getRemovedResource() {
		return removedResource;
	}
	
	public void setRemovedResource(Map<String, List<String>> removedResource) {
		this.removedResource = removedResource;
	}
	
	public Map<String, List<String>> getUpdatedResource() {
		return updatedResource;
	}
	
	public void setUpdatedResource(Map<String, List<String>> updatedResource) {
		this.updatedResource = updatedResource;
	}
	
	
}
