/*
 * Groups the DBDriverInfo entries supported for one database type, keeping at most one driver per
 * name. Lookups by name return clones, and the type supports a version when any of its drivers
 * does.
 */
package com.peldelia.ext.system.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * DB支持的信息
 */
public class DBSupportInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = -2601652797280997371L;

	private String dbType;

	List<DBDriverInfo> supportedDrivers = new ArrayList<DBDriverInfo>(2);

	public DBSupportInfo(String dbType) {
		this.dbType = dbType;
	}

	public String getDbType() {
		return this.dbType;
	}

	public List<DBDriverInfo> getSupportedDrivers() {
		return this.supportedDrivers;
	}

	/**
	 * Returns a clone of the first driver with this name, or null if none has it; name must be
	 * non-null.
	 */
	public DBDriverInfo getSupportedDriver(String name) {
		for (DBDriverInfo v : this.supportedDrivers) {
			if (name.equals(v.getName())) {
				return (DBDriverInfo) v.clone();
			}
		}

		return null;
	}

	/**
	 * A driver whose name equals a stored one is dropped silently, so the first one added for a
	 * name wins.
	 */
	public void addSupportedDriver(DBDriverInfo driverInfo) {
		if (this.hasDriver(driverInfo)) {
			return;
		}

		if (this.supportedDrivers == null) {
			this.supportedDrivers = new ArrayList<DBDriverInfo>(2);
		}

		this.supportedDrivers.add(driverInfo);
	}

	private boolean hasDriver(DBDriverInfo driverInfo) {
		if (this.supportedDrivers == null) {
			return false;
		}

		for (DBDriverInfo v : this.supportedDrivers) {
			if (driverInfo.getName().equals(v.getName())) {
				return true;
			}
		}

		return false;
	}

	public boolean isSupportedVersion(String version) {
		for (DBDriverInfo dr : this.supportedDrivers) {
			if (dr.isSupportedVersion(version)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The copy gets its own list but holds the same DBDriverInfo objects, since addSupportedDriver
	 * stores the reference it is given.
	 */
	public Object clone() {
		DBSupportInfo cloned = new DBSupportInfo(this.getDbType());

		for (DBDriverInfo dr : this.supportedDrivers) {
			cloned.addSupportedDriver(dr);
		}

		return cloned;
	}

}
