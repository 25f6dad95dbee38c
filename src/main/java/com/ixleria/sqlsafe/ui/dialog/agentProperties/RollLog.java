/*
 * Recycle choices for log files, each pairing a display label with the number of files kept.
 * getByValue maps a stored count back to a constant.
 */
package com.ixleria.sqlsafe.ui.dialog.agentProperties;

import com.ixleria.server.web.ELFunctions;

public enum RollLog {

	/**
	 * convert runs once per constant while the enum class initializes, so each label is fixed at
	 * that point rather than looked up per call.
	 */
	NO(convert("Labels.sql-safe.no"), 0),
	KEEP_1_FILE(convert("Labels.sql-safe-admin.general-basic-pref-rolllog-keep-1"), 1),
	KEEP_6_FILES(convert("Labels.sql-safe-admin.general-basic-pref-rolllog-keep-6"), 6),
	KEEP_12_FILEs(convert("Labels.sql-safe-admin.general-basic-pref-rolllog-keep-12"), 12);

	private String label;
	private int value;

	private RollLog(String label, int value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}

	private static String convert(String label) {
		return ELFunctions.getLabel(label);
	}
	
	/**
	 * Linear search over the constants. An unmatched count such as 3 returns KEEP_6_FILES instead
	 * of null.
	 */
	public static RollLog getByValue(int value) {
		for (RollLog rl: RollLog.values()) {
			if (rl.getValue() == value) {
				return rl;
			}
		}
		return KEEP_6_FILES;
	}

}
