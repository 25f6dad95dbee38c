/*
 * Maps a numeric account-type id to one of two constants, each carrying a display label that
 * ELFunctions resolves once, when the enum is first loaded. Lookup goes by id and, when no
 * constant matches, either returns null or throws.
 */
package com.ixleria.sqlsafe.data.policies;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum PolicyAccountType {
	
	INTEGRATED(0,ELFunctions.getLabel("Labels.sql-safe.windows-account")),
	USER(1,ELFunctions.getLabel("Labels.sql-safe.agent-account"));
	
	private int id;
	private String label;

	PolicyAccountType(int id, String label) {
	    this.id = id;
	    this.label = label;
	}

	public int getId() {
	    return id;
	}

	public String getLabel() {
	    return label;
	}

	public String getName() {
	    return name();
	}
	
    /**
     * Scans every constant, comparing the long argument with the int id, so an id of 2 or -1
     * returns null.
     */
    public static PolicyAccountType getById(long id) {
        for (PolicyAccountType e : values()) {
            if(e.id==id) return e;
        }
        return null;
    }

    public static PolicyAccountType getByIdOrException(long id) {
        PolicyAccountType e = getById(id);
        if(e==null) throw new RuntimeException(String.format("Item by id %s not found.",id));
        return e;
    }

}
