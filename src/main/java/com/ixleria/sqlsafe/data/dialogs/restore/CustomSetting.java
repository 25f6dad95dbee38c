package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A key/value pair whose key and value are not only strings: a stripe number and its path, or a backup set GUID and its index.
 * JSON {"Key":…,"Value":…}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomSetting {

	@JsonProperty("Key")
	private Object key;
	@JsonProperty("Value")
	private Object value;

	public CustomSetting() {
	}

	public CustomSetting(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
