package com.allavan.runtime.resource;

import java.io.File;
import java.io.Serializable;

/**
 * Getters return the stored arrays themselves, so changes a caller makes to getRequired() or
 * getClassPathes() change this object. Both arrays start empty, not null.
 */
public class ContributionMetaData implements Cloneable, Serializable{

	String label;

	String name;

	String version;

	String vendor;

	String[] required = new String[0];

	String[] classPathes = new String[0];

	String containingModule;

	String basePath;

	String webCtxPath;

	String contributionLocation;
	
	String i18nPrefix;
	
	
	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return Returns the vendor.
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @return Returns the required.
	 */
	public String[] getRequired() {
		return required;
	}

	/**
	 * @return Returns the classPath.
	 */
	public String[] getClassPathes() {
		return classPathes;
	}	

	/**
	 * @return Returns the containingModule.
	 */
	public String getContainingModule() {
		return containingModule;
	}

	/**
	 * @return Returns the basePath.
	 */
	public String getBasePath() {
		return basePath;
	}
	
	/**
	 * @return Returns the webCtxPath.
	 */
	public String getWebCtxPath() {
		return webCtxPath;
	}

	public String getContributionLocation(){
		return contributionLocation;
	}
	
	public File getContributionDirectory(){
		// new File(null) throws NullPointerException when no location has been set.
		return new File(getContributionLocation());
	}
	
	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param Required The required to set.
	 */
	public void setRequired(String[] Required) {
		// Stores the array reference as given, including null, unlike the String overload, which
		// ignores null.
		this.required = Required;
	}
	
	/**
	 * @param verdor The vendor to set.
	 */
	public void setVendor(String verdor) {
		this.vendor = verdor;
	}

	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * @param webCtxPath The webCtxPath to set.
	 */
	public void setWebCtxPath(String webCtxPath) {
		this.webCtxPath = webCtxPath;
	}
	
	/**
	 * @param required The required to set.
	 */
	public void setRequired(String required) {
		if(null == required) { return; }
		// Splits on commas without trimming: "a, b" gives ["a", " b"]. Trailing empties are
		// dropped, so "a,b," gives ["a", "b"], and "" gives [""].
		this.required = required.split("\\,");
	}

	/**
	 * @param classPathes The classPath to set.
	 */
	public void setClassPathes(String classPathes) {
		// Same rules as setRequired(String): null keeps the previous value.
		if(null == classPathes) { return; }
		this.classPathes = classPathes.split("\\,");
	}	
	
	public void setContributionLocation(String contributionLocation) {
		this.contributionLocation = contributionLocation;
	}

	public void setContainingModule(String containingModule) {
		this.containingModule = containingModule;
	}

	/**
	 * @param basePath The basePath to set. 
	 */
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	
	public String getI18nPrefix() {
		return i18nPrefix;
	}

	public void setI18nPrefix(String prefix) {
		this.i18nPrefix = prefix;
	}
}
