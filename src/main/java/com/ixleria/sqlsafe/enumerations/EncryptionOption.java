/*
 * Lists the key sources for backup encryption (none, certificate or asymmetric key) with ids 0 to
 * 2 and label keys resolved on each getLabel call; Jackson maps each to and from its id.
 */
package com.ixleria.sqlsafe.enumerations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.Arrays;
import java.util.List;

public enum EncryptionOption {
    NONE(0, "Labels.sql-safe.none"),
    CERTIFICATE(1, "Labels.sql-safe-backup.encryption-certificate"),
    ASYMMETRIC_KEY(2, "Labels.sql-safe-backup.encryption-asymmetric-key");

    private int id;
    private String label;

    EncryptionOption(int id, String label) {
        this.id = id;
        this.label = label;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    public String getLabel() {
        return ELFunctions.getLabel(label);
    }

    @JsonCreator
    public static EncryptionOption getById(int id) {
        for (EncryptionOption e : values()) {
            if (e.id == id) return e;
        }
        throw new IllegalArgumentException("Could not find EncryptionOption for id = " + id);
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the new array from values(), so callers can
     * set elements but cannot add or remove them.
     */
    public static List<EncryptionOption> valuesAsList() {
        return Arrays.asList(EncryptionOption.values());
    }
}
