/*
 * Request body that pairs a set of instance ids with the auto-license flag for backup operations,
 * built through its only constructor.
 */
package com.ixleria.sqlsafe.data.admin.license;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public class UpdateCentralizedInstancesData {
	
	/**
	 * Serialized as instanceIds although the Java field is named licenseKeys; it is a set of
	 * integer ids, so duplicates collapse.
	 */
	@JsonProperty("instanceIds")
	private Set <Integer> licenseKeys;
	
	@JsonProperty("autoLicenseBackupOperations")
	private boolean autoLicenseBackupOperations;
	
	
	public UpdateCentralizedInstancesData(Set <Integer> licenseKeys, boolean autoLicenseBackupOperations) {
		this.licenseKeys = licenseKeys;
		this.autoLicenseBackupOperations = autoLicenseBackupOperations;
	}

	public Set<Integer> getLicenseKeys() {
		return licenseKeys;
	}

	public void setLicenseKeys(Set<Integer> licenseKeys) {
		this.licenseKeys = licenseKeys;
	}

	public boolean isAutoLicenseBackupOperations() {
		return autoLicenseBackupOperations;
	}

	public void setAutoLicenseBackupOperations(boolean autoLicenseBackupOperations) {
		this.autoLicenseBackupOperations = autoLicenseBackupOperations;
	}
	
}
