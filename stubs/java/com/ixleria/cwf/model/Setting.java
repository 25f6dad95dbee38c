package com.ixleria.cwf.model;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the Ixleria Dashboard host's Setting: a string pair, JSON {"Key":…,"Value":…}; two are equal when
 * their keys and values are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Setting {
	@JsonProperty("Key")
	private String key;
	@JsonProperty("Value")
	private String value;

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

	@Override
	public boolean equals(Object other) {
		return other instanceof Setting && Objects.equals(key, ((Setting) other).key) && Objects.equals(value, ((Setting) other).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}
}
