/*
 * Maps instant restore availability codes to named statuses, writing each as its integer code and
 * reading codes back through a lookup table.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum InstantRestoreFeatureStatus {

    Available(0),
    NotConfigured(1),
    NotSupportedSqlServer(2),
    NotSupportedSQLsafe(4),
    NotSupportedTSM(8),
    NotSupportedRecoveryMode(16),
    NotSupportedWindows2k(32),
    NotSupportedItanium(64),
    NotSupportedNoCrossbladeMap(128),
    NotSupportedArchive(256);

    int id;

    InstantRestoreFeatureStatus(int value) {
        this.id = value;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    /**
     * Filled from values() in the static block below, with one entry per constant.
     */
    private static final Map<Integer, InstantRestoreFeatureStatus> lookup = new HashMap<Integer, InstantRestoreFeatureStatus>();

    static {
        for (InstantRestoreFeatureStatus instantRestoreFeatureStatus : values()) {
            lookup.put(instantRestoreFeatureStatus.getId(), instantRestoreFeatureStatus);
        }
    }

    /**
     * Returns null for any code without an exact entry; for example, 3 matches no single constant.
     */
    @JsonCreator
    public static InstantRestoreFeatureStatus getInstantRestoreStatus(final int id) {
        return lookup.get(id);
    }

}
