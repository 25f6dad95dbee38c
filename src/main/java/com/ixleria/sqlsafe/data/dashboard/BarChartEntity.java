/*
 * Binds one chart bar from the service's JSON: the instance and database it belongs to and a
 * single numeric value. The meaning of the value depends on the chart that requested it, and
 * unknown keys are ignored on read.
 */
package com.ixleria.sqlsafe.data.dashboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One bar of a dashboard chart: a database and its value (size of the database,
 * or duration of its longest running backup).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BarChartEntity {

    @JsonProperty("InstanceId")
    private int instanceId;

    @JsonProperty("InstanceName")
    private String instanceName;

    /**
     * A long here though the instance id is an int, and SecondaryDatabase holds database ids as
     * int, so narrowing is needed when passing it there.
     */
    @JsonProperty("DatabaseId")
    private long databaseId;

    @JsonProperty("DatabaseName")
    private String databaseName;

    /**
     * A double with no unit attached; a size and a duration share this field, so the reader must
     * know which chart the bar came from.
     */
    @JsonProperty("Value")
    private double value;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
