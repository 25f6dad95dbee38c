/*
 * Carries the default file location for virtual databases, which Jackson reads from the
 * DefDatabaseFileLocation field while ignoring unknown fields.
 */
package com.ixleria.sqlsafe.data.virtualDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualDatabaseSettings {
    @JsonProperty("DefDatabaseFileLocation")
    private String defDatabaseFileLocation;


	public String getDefDatabaseFileLocation() {
		return defDatabaseFileLocation;
	}

	public void setDefDatabaseFileLocation(String defDatabaseFileLocation) {
		this.defDatabaseFileLocation = defDatabaseFileLocation;
	}
 
}
