/*
 * Holds the centralized license state read from JSON: the count of available licenses, the license
 * keys, the repository instance, the flag for auto-licensing backup operations, and the lists of
 * instances and tokens. Jackson fills the fields through their annotated JSON names and skips
 * unknown properties, so extra fields in the payload do not fail binding.
 */
package com.ixleria.sqlsafe.data.admin.license;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralizedLicense {
	
	@JsonProperty("AvailableLicenses")
	private int availableLicenses;
	
	/**
	 * The JSON name is singular, but the value is bound as a list of key strings.
	 */
	@JsonProperty("LicenseKey")
	private List<String> licenseKeys;
		
	@JsonProperty("AutoLicenseBackupOperations")
	private boolean autoLicenseBackupOperations;
	
	@JsonProperty("RepositoryInstance")
	private String repositoryInstance;
	
	@JsonProperty("Instances")
	private List<Instance> instances;
	
	/**
	 * Each token works out its own expiry text and instance limit, as LicenseToken shows.
	 */
	@JsonProperty("Tokens")
	private List<LicenseToken> tokens;

	public int getAvailableLicenses() {
		return availableLicenses;
	}

	public void setAvailableLicenses(int availableLicenses) {
		this.availableLicenses = availableLicenses;
	}

	public List<String> getLicenseKeys() {
		return licenseKeys;
	}

	public void setLicenseKeys(List<String> licenseKeys) {
		this.licenseKeys = licenseKeys;
	}

	public boolean isAutoLicenseBackupOperations() {
		return autoLicenseBackupOperations;
	}

	public void setAutoLicenseBackupOperations(boolean autoLicenseBackupOperations) {
		this.autoLicenseBackupOperations = autoLicenseBackupOperations;
	}

	public String getRepositoryInstance() {
		return repositoryInstance;
	}

	public void setRepositoryInstance(String repositoryInstance) {
		this.repositoryInstance = repositoryInstance;
	}

	public List<Instance> getInstances() {
		return instances;
	}

	public void setInstances(List<Instance> instanses) {
		this.instances = instanses;
	}

	public List<LicenseToken> getTokens() {
		return tokens;
	}

	public void setTokens(List<LicenseToken> tokens) {
		this.tokens = tokens;
	}
	

	
}
