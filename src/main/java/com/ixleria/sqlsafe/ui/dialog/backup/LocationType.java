/*
 * Lists where a backup is written, each with a numeric id for JSON, a label key for selection
 * lists and a second key for the summary tab. getId serialises a constant, and getById reads one
 * back by a linear search over the constants.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.List;

public enum LocationType
{
    SINGLE(0, "Labels.sql-safe-backup.location-single", "Labels.sql-safe.disk"),
    TAPE(1, "Labels.sql-safe-backup.location-tape", "Labels.sql-safe.tape"),
    STRIPED(2, "Labels.sql-safe-backup.location-striped", "Labels.sql-safe.disk-striped"),
    DATA_DOMAIN(3, "Labels.sql-safe-backup.location-data-domain", "Labels.sql-safe.data-domain"),
    AMAZON_S3_CLOUD(4, "Labels.sql-safe-backup.amazon-s3-cloud", "Labels.sql-safe-backup.amazon-s3-cloud"),
    /**
     * Ids skip 5, so the sequence is 0 to 4, then 6 and 7.
     */
    MICROSOFT_AZURE_CLOUD(6, "Labels.sql-safe-backup.microsoft-azure-cloud", "Labels.sql-safe-backup.microsoft-azure-cloud"),
    TAPE_STRIPED(7, "Labels.sql-safe-backup.location-tsm-striped", "Labels.sql-safe.tape-disk-striped");


    private int id;
    private String i18nKey;
    private String keyNameForSummaryTab;

    LocationType(int id, String i18nKey, String keyNameForSummaryTab)
    {
        this.id = id;
        this.i18nKey = i18nKey;
        this.keyNameForSummaryTab = keyNameForSummaryTab;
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
        return ELFunctions.getLabel(getI18nKey());
    }

    /**
     * Resolves the separate summary key, which for the two cloud entries is the same key as the
     * main label.
     */
    public String getNameForSummaryTab()
    {
        return ELFunctions.getLabel(keyNameForSummaryTab);
    }

    public static List<LocationType> getLocationTypes()
    {
        // Returns a new mutable ArrayList on each call, so callers may change it without affecting
        // the enum.
        return Lists.newArrayList(LocationType.values());
    }

    @JsonCreator
    public static LocationType getById(int id)
    {
        for (LocationType locationType : LocationType.values())
        {
            if (locationType.getId() == id)
            {
                return locationType;
            }
        }
        // An unknown id, for example 5, falls back to SINGLE rather than null.
        return SINGLE;
    }
}
