/*
 * Carries per-instance license keys together with a flag for switching to centralized licensing,
 * and exposes the keys as a list of key-value pairs.
 */
package com.ixleria.sqlsafe.data.admin.license;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.common.rest.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiInstanceKeys {
	
	@JsonProperty("licenseKeys")
	private List<KeyValue> licenseKeys;
		
	@JsonProperty("switchToCentralized")
	private boolean switchToCentralized;

	public List<KeyValue> getLicenseKeys() {
		return licenseKeys;
	}

	/**
	 * Replaces any existing list with a new one that holds one KeyValue per map entry, in the
	 * map's iteration order; an empty map gives an empty list, and the map must not be null.
	 */
	public void setLicenseKeys(Map<String, String> licenseKeysMap) {
		this.licenseKeys = new ArrayList<KeyValue> ();
		for (Map.Entry<String, String> entry : licenseKeysMap.entrySet()) {
			KeyValue keyValue = new KeyValue();
			keyValue.setKey(entry.getKey());
			keyValue.setValue(entry.getValue());
			
			this.licenseKeys.add(keyValue);
        }
	}


	public boolean isSwitchToCentralized() {
		return switchToCentralized;
	}

	public void setSwitchToCentralized(boolean switchToCentralized) {
		this.switchToCentralized = switchToCentralized;
	}
	
	public MultiInstanceKeys() {
		
	}
	
	public MultiInstanceKeys(List<KeyValue> licenseKeys, boolean switchToCentralized) {
		this.licenseKeys = licenseKeys;
		this.switchToCentralized = switchToCentralized;
	}
}
