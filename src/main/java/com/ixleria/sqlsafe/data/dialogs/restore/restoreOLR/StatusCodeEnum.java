/*
 * Lists the states a mounted database can report, each with a numeric id and a readable message.
 * The id is the JSON form both ways: getId writes it and getStatusCode reads it back through a
 * static map. Ids are grouped with gaps: 0 to 6 for database states, 100 for an offline server,
 * 200 to 204 for unavailability, and 255 for unknown.
 */
package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum StatusCodeEnum {
    Online(0, "Mounted database is in ONLINE state"),
    Restoring(1, "Mounted database is in RESTORING state"),
    Recovering(2, "Mounted database is in RECOVERING state"),
    RecoveryPending(3, "Mounted database is in RECOVERYPENDING state"),
    Suspect(4, "Mounted database is in SUSPECT state"),
    Emergency(5, "/Mounted database is in EMERGENCY state"),
    Offline(6, "Mounted database is in OFFLINE state"),
    /**
     * Ids jump from 6 to 100 and from 100 to 200, so they are not ordinals; convert through the
     * lookup map, never through values()[id].
     */
    ServerOffline(100, "Mounted database cannot be reached because SERVER is offline"),
    CreatingContentMap(200, "Mounted database is unavailable, map is being generated"),
    Creating(201, "Mounted database is unavailable, RESTORE is pending"),
    CreateFailed(202, "Mounted database is unavailable, map generation or restore failed"),
    LicenseExpired(203, "Mounted database is unavailable, because the product is not licensed"),
    Detached(204, "Mounted database is unavailable, because the database was dropped"),
    Unknown(255, "Mounted database state is not known");

    private int id;
    private String description;
    StatusCodeEnum(int id, String description){
        this.id = id;
        this.description=description;
    }
    @JsonValue
    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    private static final Map<Integer, StatusCodeEnum> lookup = new HashMap<Integer, StatusCodeEnum>();
    static {
        for (StatusCodeEnum statusCode: StatusCodeEnum.values()) {
            lookup.put(statusCode.getId(), statusCode);
        }
    }

    /**
     * Returns null, not Unknown, for an id with no constant, such as 7.
     */
    @JsonCreator
    public static StatusCodeEnum getStatusCode(int id) {
        return lookup.get(id);
    }
}
