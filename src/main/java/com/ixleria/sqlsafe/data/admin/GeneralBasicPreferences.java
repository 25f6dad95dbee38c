/*
 * Holds general console preferences as JSON-mapped fields: auto refresh, debugging, ICMP ping, log
 * file count and size limit, and a per-gigabyte TCO figure. The fields are protected, so
 * subclasses can read and write them without the accessors. Every field is a primitive, so a key
 * missing from the JSON leaves false, 0 or 0.0 rather than null.
 */
package com.ixleria.sqlsafe.data.admin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralBasicPreferences {

    @JsonProperty("AutoRefreshStatus")
    protected boolean autoRefreshStatus;
    /**
     * Stored as given with no lower bound, so 0 or a negative interval reaches callers unchanged.
     */
    @JsonProperty("AutoRefreshStatusInterval")
    protected int autoRefreshStatusInterval;
    /**
     * Held as a long separately from enableDebugging; nothing here ties the two together.
     */
    @JsonProperty("DebugFlag")
    protected long debugFlag;
    @JsonProperty("DisableIcmpPing")
    protected boolean disableIcmpPing;
    @JsonProperty("EnableDebugging")
    protected boolean enableDebugging;
    @JsonProperty("LogFileNumber")
    protected int logFileNumber;
    /**
     * The class fixes no unit for this value; the int passes through unchanged in both directions.
     */
    @JsonProperty("LogFileSizeLimit")
    protected int logFileSizeLimit;
    /**
     * A double, so fractional amounts survive the JSON round trip.
     */
    @JsonProperty("TcoPerGigabyte")
    protected double tcoPerGigabyte;

    public GeneralBasicPreferences() {
    }

    public boolean isAutoRefreshStatus() {
        return autoRefreshStatus;
    }

    public void setAutoRefreshStatus(boolean autoRefreshStatus) {
        this.autoRefreshStatus = autoRefreshStatus;
    }

    public int getAutoRefreshStatusInterval() {
        return autoRefreshStatusInterval;
    }

    public void setAutoRefreshStatusInterval(int autoRefreshStatusInterval) {
        this.autoRefreshStatusInterval = autoRefreshStatusInterval;
    }

    public double getTcoPerGigabyte() {
        return tcoPerGigabyte;
    }

    public void setTcoPerGigabyte(double tcoPerGigabyte) {
        this.tcoPerGigabyte = tcoPerGigabyte;
    }

    public boolean isEnableDebugging() {
        return enableDebugging;
    }

    public void setEnableDebugging(boolean enableDebugging) {
        this.enableDebugging = enableDebugging;
    }

    public long getDebugFlag() {
        return debugFlag;
    }

    public void setDebugFlag(long debugFlag) {
        this.debugFlag = debugFlag;
    }

    public int getLogFileNumber() {
        return logFileNumber;
    }

    public void setLogFileNumber(int logFileNumber) {
        this.logFileNumber = logFileNumber;
    }

    public int getLogFileSizeLimit() {
        return logFileSizeLimit;
    }

    public void setLogFileSizeLimit(int logFileSizeLimit) {
        this.logFileSizeLimit = logFileSizeLimit;
    }

    public boolean isDisableIcmpPing() {
        return disableIcmpPing;
    }

    public void setDisableIcmpPing(boolean disableIcmpPing) {
        this.disableIcmpPing = disableIcmpPing;
    }
}
