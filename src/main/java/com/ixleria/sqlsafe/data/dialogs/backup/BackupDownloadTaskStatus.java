/*
 * Lists the states a backup download task can report, each bound to a fixed integer id from 0 to
 * 7. It also maps an id, or the id's text, back to its constant, and Jackson uses that text form
 * when it reads a status value.
 */
package com.ixleria.sqlsafe.data.dialogs.backup;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum BackupDownloadTaskStatus {

    CREATED(0),
    WAITING_FOR_ACTIVATION(1),
    WAITING_TO_RUN(2),
    RUNNING(3),
    WAITING_FOR_CHILDREN_TO_COMPLETE(4),
    FINISHED(5),
    CANCELLED(6),
    FAILED(7);

    private int id;

    BackupDownloadTaskStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Scans all constants in order and returns the first whose id matches. An unknown id such as 8
     * throws IllegalArgumentException and never returns null.
     */
    public static BackupDownloadTaskStatus getById(int id) {
        for(BackupDownloadTaskStatus e : values()) {
            if(e.id == id) return e;
        }
        throw new IllegalArgumentException("Could not find BackupDownloadTaskStatus for id = " + id);
    }

    /**
     * Jackson passes the raw text here. Integer.parseInt throws NumberFormatException on
     * non-numeric text, so "5" gives FINISHED but "FINISHED" fails.
     */
    @JsonCreator
    public static BackupDownloadTaskStatus getBackupDownloadTaskStatus(String id) {
        return getById(Integer.parseInt(id));
    }
}
