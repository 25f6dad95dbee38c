/*
 * Holds one virtual database row for the grid, filled by Jackson from the service's JSON field
 * names, with unknown fields ignored. The single int status code is decoded on demand: getStatus
 * goes through VirtualDatabaseOperationStatus, while getStatusLabel and getStatusText go through
 * VirtualDatabaseStatus. displayFileName is not part of the service contract;
 * VirtualDatabaseFacade sets it to the first backup file's name after loading. getMap lists the
 * export columns as label keys mapped to getter names.
 */
package com.ixleria.sqlsafe.data.virtualDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.DataContractUtcDateSerializer;
import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.data.BackupFiles;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.VirtualDatabaseOperationStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Data class for SQL Safe VirtualDatabase
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VirtualDatabase extends CommonGridEntity {

	@JsonProperty("VirtualDBId")
    protected int virtualDBId;

	/**
	 * Kept as the raw code received; every status accessor derives its result from it instead of
	 * storing a decoded value.
	 */
	@JsonProperty("Status")
    protected int intStatus;
	
	@JsonProperty("InstanceName")
    protected String instanceName;
	
	@JsonProperty("DatabaseName")
    protected String databaseName;
	
	/**
	 * Read and written through the data-contract date converters, with the serializer writing UTC.
	 */
	@JsonProperty("PointInTime")
	@JsonDeserialize(using = DataContractDateDeserializer.class )
    @JsonSerialize(using = DataContractUtcDateSerializer.class )
    protected Date pointInTime;
	
	@JsonProperty("Description")
    protected String description;
	
	/**
	 * May hold several files, but the grid shows only the first, through displayFileName.
	 */
	@JsonProperty("BackupFiles")
    protected List<BackupFiles> backupFiles;

	/**
	 * Has no JsonProperty name, because its value is derived from backupFiles rather than received
	 * from the service.
	 */
	protected String displayFileName;



	public String getDisplayFileName() {
		return displayFileName;
	}

	public void setDisplayFileName(String displayFileName) {
		this.displayFileName = displayFileName;
	}

	/**
     * @return the virtualDBId
     */
    public int getVirtualDBId() {
        return virtualDBId;
    }

    /**
     * @param virtualDBId the virtualDBId to set
     */
    public void setVirtualDBId(int virtualDBId) {
        this.virtualDBId = virtualDBId;
    }

    /**
     * @return the status
     */
    public int getIntStatus() {
        return intStatus;
    }

    /**
     * @param intStatus the status to set
     */
    public void setIntStatus(int intStatus) {
        this.intStatus = intStatus;
    }

    /**
     * @return the instanceName
     */
    public String getInstanceName() {
        return instanceName;
    }

    /**
     * @param instanceName the instanceName to set
     */
    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
    
    
    /**
     * @return the databaseName
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * @param databaseName the databaseName to set
     */
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * @return the pointInTime
     */
    public Date getPointInTime() {
        return pointInTime;
    }

    /**
     * @param pointInTime the pointInTime to set
     */
    public void setPointInTime(Date pointInTime) {
        this.pointInTime = pointInTime;
    }

    /**
     * @return the description
     */
    public String getDescription(){return description;}

    /**
     * @param description set description
     */
    public void setDescription(String description){this.description = description;}
    
    /**
     * @return the backupFiles
     */
	public List<BackupFiles> getBackupFiles() {
		return backupFiles;
	}

	/**
	 * @param backupFiles to set
	 */
	public void setBackupFiles(List<BackupFiles> backupFiles) {
		this.backupFiles = backupFiles;
	}

	
	/**
     * @return the Status Enum string
     */
    public VirtualDatabaseOperationStatus getStatus() {
        return VirtualDatabaseOperationStatus.getVirtualDatabaseOperationStatus(intStatus);
    }

    /**
     * @return the Status string
     */
    public String getStatusLabel() {
    	// Code 6 resolves to OFFLINE and its key "Labels.sql-safe.offline"; an unlisted code such
    	// as 7 gives the UNKNOWN label.
    	return ELFunctions.getLabel(VirtualDatabaseStatus.getVirtualDatabaseStatus(intStatus).getI18Nkey());
    }

    public VirtualDatabaseStatus getStatusText() {
    	return VirtualDatabaseStatus.getVirtualDatabaseStatus(intStatus);
    }
	
	/**
	 * Get the columns that are going to be exported.
	 */
   public static HashMap<String, ArrayList<String>> getMap() {
	// LinkedHashMap keeps insertion order, which becomes the export column order even though the
	// declared return type is HashMap.
	LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();

	ArrayList<String> columnsList = new ArrayList<String>();
       // The status column exports the raw int code through getIntStatus, not the translated
       // label.
       columnsList.add("getIntStatus");
	map.put("Labels.sql-safe.status", columnsList);

	// Each column gets a fresh list; reusing one list would make every key share the same getter
	// names.
	columnsList = new ArrayList<String>();
	columnsList.add("getInstanceName");
	map.put("Labels.sql-safe.virtual-database.instance-name", columnsList);

	columnsList = new ArrayList<String>();
	columnsList.add("getDatabaseName");
	map.put("Labels.sql-safe.database-name", columnsList);
	
       
	columnsList = new ArrayList<String>();
	columnsList.add("getPointInTime");
	map.put("Labels.sql-safe.point-in-time", columnsList);
	
	
	columnsList = new ArrayList<String>();
       // Exports the whole BackupFiles list, not the single displayFileName shown in the grid.
       columnsList.add("getBackupFiles");
	map.put("Labels.sql-safe.backup-files", columnsList);
	
       
	columnsList = new ArrayList<String>();
	columnsList.add("getDescription");
	map.put("Labels.sql-safe.description", columnsList);	

       // Returns six columns in this order: status, instance, database, point in time, backup
       // files and description.
       return map;
   }

}
