/*
 * Decodes a virtual database's numeric status code into a constant that carries its label key,
 * icon name and sort value. The codes run 0–6, then 100, 200–204 and 255, while the sort values
 * descend from ONLINE at 14 to UNKNOWN at 1.
 */
package com.ixleria.sqlsafe.data.virtualDatabase;

import com.ixleria.common.Status;

public enum VirtualDatabaseStatus implements Status {
	ONLINE(0, "Labels.sql-safe.online", "check", 14),
	RESTORING(1, "Labels.sql-safe.restoring", "check", 13),
	RECOVERING(2, "Labels.sql-safe.recovering", "check", 12),
	RECOVERYPENDING(3, "Labels.sql-safe.recoveryPending", "check", 11),
	SUSPECT(4, "Labels.sql-safe.suspect", "check", 10),
	EMERGENCY(5, "Labels.sql-safe.emergency", "check", 9),
	/**
	 * Only OFFLINE and SERVEROFFLINE use the critical icon, and UNKNOWN has its own; every other
	 * state shows "check".
	 */
	OFFLINE(6, "Labels.sql-safe.offline", "critical-icon", 8),
	SERVEROFFLINE(100, "Labels.sql-safe.serverOffline", "critical-icon", 7),
	CREATINGCONTENTMAP(200, "Labels.sql-safe.creatingContentMap", "check", 6),
	CREATING(201, "Labels.sql-safe.creating", "check", 5),
	CREATEFAILED(202, "Labels.sql-safe.createFailed", "check", 4),
	LICENSEEXPIRED(203, "Labels.sql-safe.licenseExpired", "check", 3),
	DETACHED(204, "Labels.sql-safe.detached", "check", 2),
	UNKNOWN(255, "Labels.sql-safe.unknown", "instance-unknown", 1);
   
   
    private int code;
    private String state;
    private String iconURL;
    /**
     * A boxed Integer here, unlike the int sort field in PolicyStatus; getSortValue returns it as
     * it is.
     */
    private Integer sortValue;
	
    
    private VirtualDatabaseStatus(int code, String state, String iconURL, Integer sortValue) {
		this.code = code;
		this.state = state;
		this.iconURL = iconURL;
		this.sortValue = sortValue;
	}

	public int getCode() {
		return code;
	}
	
	/**
	 * Setters change the shared enum constant, so every caller in the process sees the change.
	 */
	public void setCode(int code) {
		this.code = code;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}	 
	
	public Integer getSortValue() {
			return sortValue;
		}

	public void setSortValue(Integer sortValue) {
			this.sortValue = sortValue;
		}
	
	public String getI18Nkey(){
		return state;
	}
	
    
    /**
     * get enum type by state id
     * 
     * @param status - enum state id
     * @return the matching status, or UNKNOWN
     */
    public static VirtualDatabaseStatus getVirtualDatabaseStatus(int status) {
        // Checks the constants in order: 201 returns CREATING, and an unmatched code such as 7 or
        // 150 falls back to UNKNOWN rather than null.
        for (VirtualDatabaseStatus virtualDatabaseStatus : VirtualDatabaseStatus.values()) {
            if (virtualDatabaseStatus.getCode() == status) {
                return virtualDatabaseStatus;
            }
        }
       return UNKNOWN;
    }

}
