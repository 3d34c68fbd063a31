/*
 * Serializable, cloneable holder for one database driver's name, driver class name, URL and a
 * duplicate-free list of version strings it suits. The version list is created lazily by
 * addSuitedVersion and stays null until then; isSupportedVersion and toString treat null as empty.
 */
package com.peldelia.ext.system.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * DB Driver的信息
 */
public class DBDriverInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 5816309637006710458L;

	private String name;

	private List<String> suitedVersions;

	private String driverName;

	private String url;

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getSuitedVersions() {
		return this.suitedVersions;
	}

	/**
	 * A version already present is ignored through contains, so the list keeps first occurrences
	 * in insertion order.
	 */
	public void addSuitedVersion(String version) {
		if (this.suitedVersions == null) {
			this.suitedVersions = new ArrayList<String>(2);
		}

		if (!this.suitedVersions.contains(version)) {
			this.suitedVersions.add(version);
		}
	}

	public boolean isSupportedVersion(String version) {
		if (this.suitedVersions == null) {
			return false;
		}

		for (String v : this.suitedVersions) {
			// Exact, case-sensitive string match, so "5.1" does not match "5.1.0".
			if (v.equals(version)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		// name must be set, because new StringBuffer(null) throws; for name "drv" and versions 5
		// and 6 the result is "drv Versions: 5,6".
		StringBuffer buf = new StringBuffer(name);
		if (this.suitedVersions != null && this.suitedVersions.size() > 0) {
			buf.append(" Versions: ");
			boolean isFirst = true;
			for (String version : this.suitedVersions) {
				if (isFirst) {
					isFirst = false;
				}
				else {
					buf.append(",");
				}

				buf.append(version);
			}
		}

		return buf.toString();
	}

	/**
	 * The version list is rebuilt through addSuitedVersion, so the clone's list is independent of
	 * this one and stays null when this one is null.
	 */
	public Object clone() {
		DBDriverInfo cloned = new DBDriverInfo();

		cloned.setName(this.getName());
		cloned.setDriverName(getDriverName());
		cloned.setUrl(this.getUrl());

		if (this.suitedVersions != null) {
			for (String v : this.suitedVersions) {
				cloned.addSuitedVersion(v);
			}
		}

		return cloned;
	}
}
