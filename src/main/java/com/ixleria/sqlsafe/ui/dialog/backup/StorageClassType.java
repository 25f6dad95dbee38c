/*
 * Lists the storage classes with numeric ids and label keys. It offers several lookups: by id
 * through a prebuilt map or a linear search, by label key, and by a substring of the localised
 * message.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum StorageClassType
{
    STANDARD (0, "Labels.sql-safe.backup-type-standard"),
    STANDARD_IA(1, "Labels.sql-safe.backup-type-standard-ia"),
    ONE_ZONE_IA(2, "Labels.sql-safe.backup-type-one-zone-ia");

    private int id;
    private String i18nKey;

    private static final Map<Integer,StorageClassType> lookup
            = new HashMap<Integer,StorageClassType>();

    static
    {
        for (StorageClassType compressionType : StorageClassType.values())
        {
            lookup.put(compressionType.getId(), compressionType);
        }
    }

    StorageClassType(int id, String i18nKey)
    {
        this.id = id;
        this.i18nKey = i18nKey;
    }

    @JsonValue
    public int getId()
    {
        return id;
    }

    public String getI18nKey()
    {
        return i18nKey;
    }

    public String getLabel()
    {
        return ELFunctions.getLabel(i18nKey);
    }

    public static List<StorageClassType> valuesAsList()
    {
        return Arrays.asList(StorageClassType.values());
    }

    @JsonCreator
    public static StorageClassType getCompressionType(int id)
    {
        // Returns null for an id outside 0 to 2.
        return lookup.get(id);
    }


    /**
     * Resolves the key through getMessage, while getLabel uses getLabel; getName returns the same
     * text as this method.
     */
    public String getStorgeType()
    {
        return ELFunctions.getMessage(i18nKey);
    }


    public String getName() {
        return ELFunctions.getMessage(i18nKey);
    }
    /**
     * Matches the label key, not the numeric id, and returns null when no key is equal.
     */
    @JsonCreator
    public static StorageClassType getById(String id) {
        for (StorageClassType e : StorageClassType.valuesAsList())
        {
            if (e.getI18nKey().equals(id))
            {
                return e;
            }
        }
        return null;
    }
    /**
     * Returns the id of the first constant, in declaration order, whose resolved message contains
     * the given text. With no match it returns 0, the same id as STANDARD.
     */
    public static int getIDbyName(String storageName)
    {
        for(StorageClassType e : StorageClassType.valuesAsList())
        {
            if(e.getStorgeType().contains(storageName))
            {
                return e.id;
            }
        }
        return 0;
    }
    /**
     * Gives the same result as getCompressionType, but scans the constants instead of using the
     * map.
     */
    public static StorageClassType getByIdNew(int id)
    {
        for(StorageClassType e : StorageClassType.values())
        {
            if(e.id == id)
            {
                return e;
            }
        }
        return null;
    }

}
