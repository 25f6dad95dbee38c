/*
 * Maps SQL Server editions to numeric ids; getById walks the constants in order and returns null
 * for any id outside 0 to 5.
 */
package com.ixleria.sqlsafe.enumerations;

public enum SqlServerEditionType {
	UNKNOWN(0), 
	DESKTOP(1), 
	STANDARD(2), 
	ENTERPRISE(3), 
	EXPRESS(4),
	AZURE(5);
	
	private int id;
	
	private SqlServerEditionType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public static SqlServerEditionType getById(int id) {
		for (SqlServerEditionType e : SqlServerEditionType.values()) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}
}
