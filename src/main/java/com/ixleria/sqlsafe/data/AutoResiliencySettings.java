/*
 * Holds three retry timing values that Jackson maps to and from the JSON keys RetryInterval,
 * RetrySeconds and TotalRetrySeconds. createDefault fills them from the class constants, and clone
 * returns an independent copy of all three values.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutoResiliencySettings implements Cloneable {

	/**
	 * The Constant RETRY_INTERVAL.
	 */
	public static final int RETRY_INTERVAL = 10;

	/**
	 * The Constant RETRY_SECONDS.
	 */
	public static final int RETRY_SECONDS = 300;

	/**
	 * The Constant TOTAL_RETRY_SECONDS.
	 */
	public static final int TOTAL_RETRY_SECONDS = 3600;

	/**
	 * The retry interval.
	 */
	@JsonProperty("RetryInterval")
	private int retryInterval;

	/**
	 * The retry seconds.
	 */
	@JsonProperty("RetrySeconds")
	private int retrySeconds;

	/**
	 * The total retry seconds.
	 */
	@JsonProperty("TotalRetrySeconds")
	private int totalRetrySeconds;

	public int getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	public int getRetrySeconds() {
		return retrySeconds;
	}

	public void setRetrySeconds(int retrySeconds) {
		this.retrySeconds = retrySeconds;
	}

	public int getTotalRetrySeconds() {
		return totalRetrySeconds;
	}

	public void setTotalRetrySeconds(int totalRetrySeconds) {
		this.totalRetrySeconds = totalRetrySeconds;
	}

	/**
	 * Shallow copy via Object.clone. All fields are ints, so the copy shares no state with the
	 * original. CloneNotSupportedException cannot arise because the class implements Cloneable,
	 * but the signature still makes callers handle it.
	 */
	@Override
	public AutoResiliencySettings clone() throws CloneNotSupportedException {
		return (AutoResiliencySettings) super.clone();
	}

	/**
	 * Creates the default.
	 *
	 * @return the auto resiliency settings
	 */
	public static AutoResiliencySettings createDefault() {
		// The no-argument constructor leaves all three values at 0, so the defaults of 10, 300 and
		// 3600 must each be set explicitly here.
		AutoResiliencySettings resiliencySettings = new AutoResiliencySettings();
		resiliencySettings.setRetryInterval(RETRY_INTERVAL);
		resiliencySettings.setRetrySeconds(RETRY_SECONDS);
		resiliencySettings.setTotalRetrySeconds(TOTAL_RETRY_SECONDS);
		return resiliencySettings;
	}

}
