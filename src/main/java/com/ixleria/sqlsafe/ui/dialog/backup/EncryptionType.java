/*
 * Lists the backup encryption choices, each with a numeric id used for JSON and a label key
 * resolved to display text. Jackson writes a constant as its id through getId and reads one back
 * through getCompressionType, which looks it up in a map built once when the enum class
 * initialises. Other static helpers return all constants, a fixed three-item subset for
 * preferences, or a constant by id with NONE as fallback.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum EncryptionType
{
    NONE (0, "Labels.sql-safe-backup.encryption-none"),
    AES_128_CAPI(1, "Labels.sql-safe-backup.encryption-aes-128-capi"),
    RC2_40_CAPI (2, "Labels.sql-safe-backup.encryption-rc2-40-capi"),
    DES_56_CAPI (3, "Labels.sql-safe-backup.encryption-des-56-capi"),
    TRIPLE_DES_CAPI (4, "Labels.sql-safe-backup.encryption-triple_des_capi"),
    AES_128_CAPI_ATLAS (5, "Labels.sql-safe-backup.encryption-aes-128-capi-atlas"),
    AES_128_SAFE (6, "Labels.sql-safe-backup.encryption-aes-128-safe"),
    AES_256_SAFE (7, "Labels.sql-safe-backup.encryption-aes-256-safe"),
    AES_256_CAPI (8, "Labels.sql-safe-backup.encryption-aes-256-capi");

    private int id;
    private String i18nKey;

    private static final Map<Integer,EncryptionType> lookup
            = new HashMap<Integer,EncryptionType>();

    static {
        // Runs after every constant is built, so values() is complete here; enum constructors
        // cannot fill this static map themselves.
        for(EncryptionType compressionType : EncryptionType.values()) {
            lookup.put(compressionType.getId(), compressionType);
        }
    }

    EncryptionType(int id, String i18nKey)
    {
        this.id = id;
        this.i18nKey = i18nKey;
    }

    EncryptionType(String i18nKey)
    {
        this.i18nKey = i18nKey;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    @JsonValue
    public int getId()
    {
        return id;
    }

    public String getLabel()
    {
        return ELFunctions.getLabel(getI18nKey());
    }

    @JsonCreator
    public static EncryptionType getCompressionType(int id) {
        // Returns null for an id not in the table, such as 9.
        return lookup.get(id);
    }

    public static List<EncryptionType> getEncryptionTypes()
    {
        return Arrays.asList(EncryptionType.values());
    }
    
    public static List<EncryptionType> getEncryptionTypesForPreferences()
    {
        // Builds a new list on each call holding only NONE, AES_128_SAFE and AES_256_SAFE, in that
        // order.
        return new ArrayList<EncryptionType>()
        {
            {
                add (EncryptionType.NONE);
                add (EncryptionType.AES_128_SAFE);
                add (EncryptionType.AES_256_SAFE);
            }
        };
    }

    public static EncryptionType getEncryptionTypeById(int index)
    {
        for(EncryptionType encryptionType : EncryptionType.getEncryptionTypes())
        {
            if (encryptionType.getId() == index)
            {
                return encryptionType;
            }
        }
        // Unlike getCompressionType, an unknown id falls back to NONE instead of null.
        return EncryptionType.NONE;
    }

    public static List<EncryptionType> valuesAsList()
    {
        return Arrays.asList(EncryptionType.values());

    }
    
}
