/*
 * Models whether a backup overwrites or appends to an existing archive, serialised to JSON as the
 * boolean overwrite flag and read back from a string.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.Arrays;
import java.util.List;

public enum IfArchiveExistActionType
{
    OVERWRITE (true, "Labels.sql-safe-backup.overwrite"),
    APPEND (false, "Labels.sql-safe-backup.append");



    private boolean overwrite;
    private String i18nKey;

    IfArchiveExistActionType(boolean overwrite, String i18nKey)
    {
        this.overwrite = overwrite;
        this.i18nKey = i18nKey;
    }

    @JsonValue
    public boolean isOverwrite()
    {
        return overwrite;
    }

    public String getI18nKey()
    {
        return i18nKey;
    }

    public String getLabel()
    {
        return ELFunctions.getLabel(getI18nKey());
    }

    public static List<IfArchiveExistActionType> valuesAsList()
    {
        return Arrays.asList(IfArchiveExistActionType.values());

    }

    @JsonCreator
    public static IfArchiveExistActionType getIfArchiveExistActionType(String doOverride)
    {
        // Only exactly "True" gives OVERWRITE, so "true" and "False" both give APPEND; the
        // argument must not be null.
        if (doOverride.equals("True"))
        {
            return OVERWRITE;
        }
        else
        {
            return APPEND;
        }

    }

    /**
     * Maps the boolean flag back to its constant, the inverse of isOverwrite.
     */
    public static IfArchiveExistActionType getById(boolean id)
    {
        return id ? OVERWRITE : APPEND;
    }
}
