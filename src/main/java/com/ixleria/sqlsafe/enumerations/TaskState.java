/*
 * Lists task progress states, each pairing a numeric id with a message key and an image name that
 * ELFunctions resolves on every getLabel or getImage call rather than once at class load.
 */
package com.ixleria.sqlsafe.enumerations;

import com.ixleria.sqlsafe.server.web.ELFunctions;

public enum TaskState {
	WAITING(0, "Messages.sql-safe.waiting-dots", "clock"),
    WORKING(1, "Messages.sql-safe.working-dots", "refresh"),
    COMPLETED_SUCCESS(2, "Messages.sql-safe.done", "check"),
    COMPLETED_SKIPPED(3, "Labels.sql-safe.skipped", "warning-16x16"),
    FAILED(4, "Labels.sql-safe.failed", "error"),
    CANCELED(5, "Messages.sql-safe.canceled", "stop");
	
	private int id;
    private String path;
    private String image;

    TaskState(int id, String path, String image) {
        this.id = id;
        this.path = path;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return ELFunctions.getLabel(path);
    }

    public String getImage() {
        return ELFunctions.getImageURLWithoutSize(image);
    }

	/**
	 * Linear search over the constants; ids run from 0 to 5 and any other value gives null.
	 */
	public static TaskState getById(int id) {
		for (TaskState e : TaskState.values()) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}
}
