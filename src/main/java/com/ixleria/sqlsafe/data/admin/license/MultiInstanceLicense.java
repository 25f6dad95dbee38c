/*
 * Binds one license assigned to a single server instance: its id, the instance name from
 * ServerInstance, the license key and the parsed token.
 */
package com.ixleria.sqlsafe.data.admin.license;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MultiInstanceLicense {
	
	@JsonProperty("LicenseId")
	private int licenseId;
	
	@JsonProperty("ServerInstance")
	private String instanceName;
	
	@JsonProperty("LicenseKey")
	private String licenseKey;
	
	/**
	 * Parsed as a LicenseToken, so its IsProduction value becomes the token's type label during
	 * binding.
	 */
	@JsonProperty("Token")
	private LicenseToken token;

	public int getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(int licenseId) {
		this.licenseId = licenseId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String lnstanceName) {
		this.instanceName = lnstanceName;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public LicenseToken getToken() {
		return token;
	}

	public void setToken(LicenseToken token) {
		this.token = token;
	}


}
