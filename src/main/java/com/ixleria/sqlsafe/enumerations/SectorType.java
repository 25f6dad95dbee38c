/*
 * Lists the two sectors by id and display name, with a lookup by id and a name check.
 */
package com.ixleria.sqlsafe.enumerations;

import java.util.Arrays;
import java.util.List;

public enum SectorType {
    PUBLIC(1, "Public"),
    GOVERNMENT(2, "Government");

    private int id;
    private String name;

    SectorType(int id, String name) {
        this.id = id;
        this.name = name;
    }
    
    /**
     * Returns true when no name matches ignoring case: "government" gives false, while null or
     * "Private" gives true.
     */
    public static boolean isInvalidSectorType (String sectorType) {
        for (SectorType e : SectorType.values()) {
            if (e.name.equalsIgnoreCase(sectorType)) {
                return false;
            }
        }
        return true;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static SectorType getById(int id) {
        for (SectorType e : SectorType.values()) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }
    
    /**
     * The returned list is fixed-size, so add or remove throw UnsupportedOperationException.
     */
    public static List<SectorType> getAll() {
       return Arrays.asList(SectorType.values());
    }
}
