/*
 * Wraps a single computer name for JSON exchange under the ComputerName key; the field is
 * protected, so subclasses can set it directly.
 */
package com.ixleria.sqlsafe.data.admin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Computer {

    @JsonProperty("ComputerName")
    protected String computerName;

    public Computer() {

    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }
}
