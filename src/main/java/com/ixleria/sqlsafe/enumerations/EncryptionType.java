/*
 * Maps backup encryption strengths to ids: NONE is 0, AES_128 is 6 and AES_256 is 7.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum EncryptionType {
    /**
     * Labels are looked up once while the enum class initialises, so getLabel never reflects later
     * label changes.
     */
    NONE(0, ELFunctions.getLabel("Labels.sql-safe-backup.encryption-none")),
    AES_128(6, ELFunctions.getLabel("Labels.sql-safe-backup.encryption-aes-128-safe")),
    AES_256(7, ELFunctions.getLabel("Labels.sql-safe-backup.encryption-aes-256-safe"));

    private int id;
    private String label;

    EncryptionType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Any id other than 0, 6 or 7 returns null.
     */
    public static EncryptionType getById(int id) {
        for (EncryptionType e : values()) {
            if (e.id == id) return e;
        }
        return null;
    }
}
