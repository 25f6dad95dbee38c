/*
 * Extraction outcome states for a database's object listing, each written to and read from JSON as
 * its integer index rather than its name.
 */
package com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR;

import com.fasterxml.jackson.annotation.JsonValue;

public enum  DatabaseExtractionStateEnum {
    NotReady(0), Success(1), Failure(2);
    private int index;

    DatabaseExtractionStateEnum(int index) {
        this.index = index;
    }
    @JsonValue
    public int getIndex(){
        return index;
    }
}
