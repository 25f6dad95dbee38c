/*
 * Pairs a file path with an integer result code, read from the JSON keys Path and Result.
 */
package com.ixleria.sqlsafe.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileStatus {
	@JsonProperty("Path")
	private String path;

	/**
	 * The JSON key is Result, while the Java field is named resultId.
	 */
	@JsonProperty("Result")
	private int resultId;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getResultId() {
		return resultId;
	}

	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

}
