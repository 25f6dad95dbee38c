package com.ixleria.common.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the Ixleria Dashboard host's KeyValue: a string pair, JSON {"Key":…,"Value":…}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyValue {
	@JsonProperty("Key")
	private String key;
	@JsonProperty("Value")
	private String value;

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
