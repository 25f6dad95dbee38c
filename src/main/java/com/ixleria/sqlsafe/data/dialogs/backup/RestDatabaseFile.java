/*
 * Describes one database file as mapped from JSON: its owning database and group ids, file names,
 * size in kilobytes, group name and type text. Copies are made through clone.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RestDatabaseFile implements Cloneable {

    @JsonProperty("DatabaseId")
    private int databaseId;

    @JsonProperty("GroupId")
    private int groupId;

    @JsonProperty("FileName")
    private String fileName;

    /**
     * Stored as a double, so fractional kilobyte sizes are kept as received.
     */
    @JsonProperty("SizeInKb")
    private double sizeInKb;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("FileGroupName")
    private String fileGroupName;

    @JsonProperty("TypeDesc")
    private String typeDesc;

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public double getSizeInKb() {
        return sizeInKb;
    }

    public void setSizeInKb(double sizeInKb) {
        this.sizeInKb = sizeInKb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileGroupName() {
        return fileGroupName;
    }

    public void setFileGroupName(String fileGroupName) {
        this.fileGroupName = fileGroupName;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    /**
     * Returns only the file name, so the object rendered as text shows it, or null when it is
     * unset.
     */
    @Override
    public String toString() {
        return fileName;
    }

    /**
     * Object.clone copies each field, and since every field is a primitive or a String the copy
     * shares no mutable state. Because the class implements Cloneable, the declared exception is
     * not thrown here.
     */
    @Override
    public RestDatabaseFile clone() throws CloneNotSupportedException {
        return (RestDatabaseFile) super.clone();
    }

}
