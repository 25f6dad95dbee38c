/*
 * Represents one row of operation history read from and written to JSON through Jackson, as a grid
 * row extending CommonGridEntity. Status, operation, backup type, compression and encryption
 * arrive as decimal codes held in strings. Their label getters parse the code and map it to a
 * label from OperationHistoryOptionFilterValues, CompressionType or EncryptionType, and return an
 * empty string when the code is null. The static getMap pairs column label keys with the names of
 * the getters that supply each column.
 */
package com.ixleria.sqlsafe.data.operationhistory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.ui.dialog.backup.CompressionType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.operationhistory.filters.OperationHistoryOptionFilterValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperationHistory extends CommonGridEntity {

    public OperationHistory() {
    }

    /**
     * Boxed Long, so it stays null when the JSON has no ActionId, unlike the primitive fields
     * below.
     */
    @JsonProperty("ActionId")
    protected Long actionId;

    /**
     * Numeric status code kept as text; getStatusLabel parses it, so any non-null value must be a
     * plain decimal integer such as "3".
     */
    @JsonProperty("Status")
    protected String status;

    /**
     * Read by getStatusLabel only for the in-progress code, where it is appended after a colon.
     */
    @JsonProperty("ProgressValue")
    protected String progressValue;

    @JsonProperty("Instance")
    protected String instance;

    @JsonProperty("Database")
    protected String database;

    @JsonProperty("Operation")
    protected String operation;

    @JsonProperty("BackupType")
    protected String backupType;

    @JsonProperty("Policy")
    protected String policy;

    /**
     * The size and ratio figures are primitive doubles, so they read as 0 when the JSON omits
     * them.
     */
    @JsonProperty("Compressed")
    protected double compressed;

    @JsonProperty("Uncompressed")
    protected double uncompressed;

    @JsonProperty("Ratio")
    protected double ratio;

    @JsonProperty("DatabaseSize")
    protected double databaseSize;

    @JsonProperty("Compression")
    protected String compression;

    @JsonProperty("Encryption")
    protected String encryption;

    /**
     * Has no JSON property annotation, and getEncryptionLabel computes its result from encryption
     * without reading this field.
     */
    protected String encryptionLabel;

    /**
     * Duration and threads are primitive ints and default to 0 when absent from the JSON.
     */
    @JsonProperty("Duration")
    protected int duration;

    /**
     * Both timestamps go through the DataContract date deserializer on input and the UTC date
     * serializer on output, rather than through Jackson's default Date handling.
     */
    @JsonProperty("StartTime")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using= DataContractUtcDateSerializer.class)
    protected Date startTime;

    @JsonProperty("EndTime")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    @JsonSerialize(using= DataContractUtcDateSerializer.class)
    protected Date endTime;

    @JsonProperty("Threads")
    protected int threads;

    /**
     * Stored and returned as received, with no label conversion.
     */
    @JsonProperty("EventStatuses")
    protected String eventStatuses;

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public String getStatus(){
        return this.status;
    }

    /**
     * Maps status codes 0 to 7 to filter-value labels, and any other integer gives "unknown". Code
     * 1 also appends the progress value: status "1" with progressValue "45" gives the in-progress
     * label followed by ":45". A null progressValue appends the text null.
     */
    public String getStatusLabel() {
        if(getStatus() == null) {
            return "";
        }
        // Integer.valueOf throws NumberFormatException for any non-null text that is not a decimal
        // integer, including text with surrounding spaces. Only null is guarded above.
        int code = Integer.valueOf(getStatus());
        switch (code) {
            case 0:
                return OperationHistoryOptionFilterValues.STATUS_QUEUED.getLabel();
            case 1:
                return OperationHistoryOptionFilterValues.STATUS_IN_PROGRESS.getLabel() + ":" + getProgressValue();
            case 2:
                return OperationHistoryOptionFilterValues.STATUS_SUCCESSFUL.getLabel();
            case 3:
                return OperationHistoryOptionFilterValues.STATUS_ERROR.getLabel();
            case 4:
                return OperationHistoryOptionFilterValues.STATUS_CANCELED.getLabel();
            case 5:
                return OperationHistoryOptionFilterValues.STATUS_SKIPPED.getLabel();
            case 6:
                return OperationHistoryOptionFilterValues.STATUS_SUCCESSFUL_WITH_WARNING.getLabel();
            case 7:
                return OperationHistoryOptionFilterValues.STATUS_DELETED.getLabel();
            default:
                return "unknown";
        }
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(String progressValue) {
        this.progressValue = progressValue;
    }

    public String getInstance(){
        return this.instance;
    }

    public void setInstance(String instance){
        this.instance = instance;
    }

    public String getDatabase(){
        return this.database;
    }

    public void setDatabase(String database){
        this.database = database;
    }

    public String getOperation(){
        return this.operation;
    }

    /**
     * Maps operation codes 0, 1, 2 and 4 to 7 to labels. Code 3 has no case, so like any other
     * unlisted integer it yields "unknown". Parsing follows the same rule as getStatusLabel and
     * throws NumberFormatException on non-numeric text.
     */
    public String getOperationLabel() {
        if(getOperation() == null) {
            return "";
        }
        int code = Integer.valueOf(getOperation());
        switch (code) {
            case 0:
                return OperationHistoryOptionFilterValues.OPERATION_BACKUP.getLabel();
            case 1:
                return OperationHistoryOptionFilterValues.OPERATION_RESTORE.getLabel();
            case 2:
                return OperationHistoryOptionFilterValues.OPERATION_VERIFY.getLabel();
            case 4:
                return OperationHistoryOptionFilterValues.OPERATION_INSTANT_RESTORE.getLabel();
            case 5:
                return OperationHistoryOptionFilterValues.OPERATION_HYDRATE.getLabel();
            case 6:
                return OperationHistoryOptionFilterValues.OPERATION_VIRTUAL_DATABASE.getLabel();
            case 7:
                return OperationHistoryOptionFilterValues.OPERATION_OLR.getLabel();
            default:
                return "unknown";
        }
    }

    public void setOperation(String operation){
        this.operation = operation;
    }

    public String getBackupType(){
        return this.backupType;
    }

    /**
     * Backup type codes 0 to 3 map to the labels of BACKUP_TYPE_FULL, DIFFERENTIAL, LOG and FILE
     * in that order. Any other integer gives "unknown", and non-numeric text throws while parsing.
     */
    public String getBackupTypeLabel() {
        if(getBackupType() == null) {
            return "";
        }
        int code = Integer.valueOf(getBackupType());
        switch (code) {
            case 0:
                return OperationHistoryOptionFilterValues.BACKUP_TYPE_FULL.getLabel();
            case 1:
                return OperationHistoryOptionFilterValues.BACKUP_TYPE_DIFFERENTIAL.getLabel();
            case 2:
                return OperationHistoryOptionFilterValues.BACKUP_TYPE_LOG.getLabel();
            case 3:
                return OperationHistoryOptionFilterValues.BACKUP_TYPE_FILE.getLabel();
            default:
                return "unknown";
        }
    }

    public void setBackupType(String backupType){
        this.backupType = backupType;
    }

    public String getPolicy(){
        return this.policy;
    }

    public void setPolicy(String policy){
        this.policy = policy;
    }

    public double getCompressed(){
        return this.compressed;
    }

    public void setCompressed(double compressed){
        this.compressed = compressed;
    }

    public double getUncompressed(){
        return this.uncompressed;
    }

    public void setUncompressed(double uncompressed){
        this.uncompressed = uncompressed;
    }

    public double getRatio(){
        return this.ratio;
    }

    public void setRatio(double ratio){
        this.ratio = ratio;
    }

    public double getDatabaseSize(){
        return this.databaseSize;
    }

    public void setDatabaseSize(double databaseSize){
        this.databaseSize = databaseSize;
    }


    public String getCompression() {
        return compression;
    }

    /**
     * Parses the code, looks up its CompressionType and returns that type's short label rather
     * than a full label. There is no local default branch, so the result for an unmatched code
     * comes from getCompressionType.
     */
    public String getCompressionLabel() {
        if(getCompression() == null) {
            return "";
        }
        return CompressionType.getCompressionType(Integer.valueOf(compression)).getShortLabel();
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getEncryption(){
        return this.encryption;
    }

    /**
     * Parses the code and returns the label of the EncryptionType found for that id through
     * getEncryptionTypeById.
     */
    public String getEncryptionLabel() {
        if(getEncryption() == null) {
            return "";
        }
        int code = Integer.valueOf(getEncryption());
        return EncryptionType.getEncryptionTypeById(code).getLabel();
    }

    public void setEncryption(String encryption){
        this.encryption = encryption;
    }

    public int getDuration(){
        return this.duration;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public Date getStartTime(){
        return this.startTime;
    }

    public void setStartTime(Date startTime){
        this.startTime = startTime;
    }

    public Date getEndTime(){
        return this.endTime;
    }

    public void setEndTime(Date endTime){
        this.endTime = endTime;
    }

    public int getThreads(){
        return this.threads;
    }

    public void setThreads(int threads){
        this.threads = threads;
    }

    public void setEncryptionLabel(String encryptionLabel) {
        this.encryptionLabel = encryptionLabel;
    }

    public String getEventStatuses() {
        return eventStatuses;
    }

    public void setEventStatuses(String eventStatuses){
        this.eventStatuses = eventStatuses;
    }

    /**
     * Builds a new map on every call, so a caller may change the result without affecting others.
     * The LinkedHashMap keeps entries in insertion order for any caller that iterates it, status
     * first and actions last, even though the declared return type is HashMap. Each key is a label
     * key, and each value is a one-element list naming the getter for that column.
     */
    public static HashMap<String, ArrayList<String>> getMap(){
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();

        // The columns name the raw code getters such as getStatus, getOperation and
        // getCompression, not the label getters that turn those codes into text.
        ArrayList<String> columnsList = new ArrayList<String>();
        columnsList.add("getStatus");
        map.put("Labels.sql-safe.status", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getInstance");
        map.put("Labels.sql-safe.instance", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getDatabase");
        map.put("Labels.sql-safe.database", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getOperation");
        map.put("Labels.sql-safe.operation-history.operation", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getBackupType");
        map.put("Labels.sql-safe.operation-history.backup-type", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getPolicy");
        map.put("Labels.sql-safe.operation-history.policy", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getCompressed");
        map.put("Labels.sql-safe.operation-history.compressed", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getUncompressed");
        map.put("Labels.sql-safe.operation-history.uncompressed", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getRatio");
        map.put("Labels.sql-safe.operation-history.ratio", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getDatabaseSize");
        map.put("Labels.sql-safe.operation-history.database-size", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getCompression");
        map.put("Labels.sql-safe.operation-history.compression", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getEncryption");
        map.put("Labels.sql-safe.operation-history.encryption", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getDuration");
        map.put("Labels.sql-safe.operation-history.duration", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getStartTime");
        map.put("Labels.sql-safe.operation-history.start", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getEndTime");
        map.put("Labels.sql-safe.operation-history.end", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getThreads");
        map.put("Labels.sql-safe.operation-history.threads", columnsList);

        columnsList = new ArrayList<String>();
        columnsList.add("getActions");
        map.put("Labels.sql-safe.operation-history.actions", columnsList);

        return map;
    }

}
