/*
 * Enumerates the operation states a virtual database can report. Each state carries a numeric
 * code, a label key for localized text, an icon name and a sort rank. Codes 0 to 6 are the plain
 * database states, and codes from 100 up are custom states. getVirtualDatabaseOperationStatus maps
 * a code back to its constant. Sort values run from 14 for ONLINE down to 1 for UNKNOWN, so a
 * descending sort lists the states in declaration order.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.common.Status;

public enum VirtualDatabaseOperationStatus implements Status {
    ONLINE(0, "Labels.sql-safe.online", "check", 14),
    RESTORING(1, "Labels.sql-safe.restoring", "check", 13),
    RECOVERING(2, "Labels.sql-safe.recovering", "check", 12),
    RECOVERYPENDING(3, "Labels.sql-safe.recoveryPending", "check", 11),
    SUSPECT(4, "Labels.sql-safe.suspect", "check", 10),
    EMERGENCY(5, "Labels.sql-safe.emergency", "check", 9),
    OFFLINE(6, "Labels.sql-safe.offline", "critical-icon", 8),
    /*
    Custom Sqlsafe States
    Each new custom state also needs a matching case in getVirtualDatabaseOperationStatus()
    */
    SERVEROFFLINE(100, "Labels.sql-safe.serverOffline", "critical-icon", 7),
    /**
     * The creation and availability states occupy the 200 range, and 255 is reserved for UNKNOWN.
     */
    CREATINGCONTENTMAP(200, "Labels.sql-safe.creatingContentMap", "check", 6),
    CREATING(201, "Labels.sql-safe.creating", "check", 5),
    CREATEFAILED(202, "Labels.sql-safe.createFailed", "check", 4),
    LICENSEEXPIRED(203, "Labels.sql-safe.licenseExpired", "check", 3),
    DETACHED(204, "Labels.sql-safe.detached", "check", 2),
    UNKNOWN(255, "Labels.sql-safe.unknown", "instance-unknown", 1);
    /**
     * The fields are not final and have public setters. Each constant is a single shared instance,
     * so a setter changes the value for every user of that constant.
     */
    private int code;
    private String state;
    private String iconURL;
    private Integer sortValue;

    VirtualDatabaseOperationStatus(int code, String state, String iconURL, Integer sortValue) {
        this.code = code;
        this.state = state;
        this.iconURL = iconURL;
        this.sortValue = sortValue;
    }

    public int getCode() {
        return code;
    }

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

    /**
     * Returns the same label key as getState().
     */
    @Override
    public String getI18Nkey() {
        return state;
    }

    // Maps a status code to its state; unrecognized codes become UNKNOWN
    public static VirtualDatabaseOperationStatus getVirtualDatabaseOperationStatus(int status) {
        // For example, 201 returns CREATING, while 7 or -1 fall through to default and return
        // UNKNOWN, the same result as 255.
        switch (status) {
            case 0:
                return ONLINE;
            case 1:
                return RESTORING;
            case 2:
                return RECOVERING;
            case 3:
                return RECOVERYPENDING;
            case 4:
                return SUSPECT;
            case 5:
                return EMERGENCY;
            case 6:
                return OFFLINE;
            case 100:
                return SERVEROFFLINE;
            case 200:
                return CREATINGCONTENTMAP;
            case 201:
                return CREATING;
            case 202:
                return CREATEFAILED;
            case 203:
                return LICENSEEXPIRED;
            case 204:
                return DETACHED;
            case 255:
                return UNKNOWN;
            default:
                return UNKNOWN;
        }
    }
}
