/*
 * Three recovery states a restorable database can take, each serialized to JSON as its integer id
 * (0, 1, 2) through getId.
 */
package com.ixleria.sqlsafe.data.dialogs.restore;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;

public enum  RestorableDatabaseRecoveryStateEnum {
    OPERATIONAL(0),
    NON_OPERATIONAL(1),
    READ_ONLY(2);

    private int id;

    RestorableDatabaseRecoveryStateEnum(int id){
        this.id = id;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    /**
     * Returns a fixed-size list over a fresh values() array, in declaration order, so add or
     * remove on it throws.
     */
    public static List<RestorableDatabaseRecoveryStateEnum> getRecovetyStateList(){
        return Arrays.asList(RestorableDatabaseRecoveryStateEnum.values());
    }
}
