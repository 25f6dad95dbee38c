/*
 * Lists SQL Agent states by numeric id; getById searches the constants and returns null for any id
 * outside 0 to 5.
 */
package com.ixleria.sqlsafe.enumerations;

public enum SqlAgentState {
	STOPPED(0),
	RUNNING(1),
	STOPPING(2),
	STARTING(3),
	UNKNOWN(4),
	FAILED(5);

	private int id;
	
	private SqlAgentState(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public static SqlAgentState getById(int id) {
		for (SqlAgentState e : SqlAgentState.values()) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}
}
