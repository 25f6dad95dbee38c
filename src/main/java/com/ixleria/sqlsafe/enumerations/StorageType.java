/*
 * Tags a storage layout by numeric id, which Jackson writes through getId and reads back through
 * getById.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum StorageType {
    SINGLE_DEVICE(0),
    STRIPE_MASTER(1),
    STRIPE_CHILD(2);

    private int id;

    StorageType(int id) {
        this.id = id;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    @JsonCreator
    public static StorageType getById(long id) {
        for (StorageType e : StorageType.values()) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns enumeration item by id value, or throws exception if no such item found.
     */
    public static StorageType getByIdOrException(long id) {
        // For example, id 7 throws a RuntimeException with the message "Item by id 7 not found."
        StorageType e = getById(id);
        if (e == null) {
            String message = String.format("Item by id %s not found.", id);
            throw new RuntimeException(message);
        }
        return e;
    }
}
