/*
 * Ties the two database file kinds, log and rows, to numeric ids, a fixed label and a lower-case
 * type name; none of this text is localized.
 */
package com.ixleria.sqlsafe.enumerations;

public enum DatabaseFileType {

    LOG(76, "LOG", "log"),
    ROWS(68, "ROWS", "data");

    private int id;
    private String label;
    private String fileTypeName;

    DatabaseFileType(int id, String label, String fileTypeName) {
        this.id = id;
        this.label = label;
        this.fileTypeName = fileTypeName;
    }

    public int getId() { return id; }

    public String getLabel() { return label; }

    public String getFileTypeName() { return fileTypeName; }

    /**
     * Returns the type name directly, "log" for 76 and "data" for 68, and null for any other id.
     */
    public static String getFileTypeNameById(int id) {
        for (DatabaseFileType databaseFileType: values()) {
            if (databaseFileType.getId() == id) {
                return databaseFileType.getFileTypeName();
            }
        }
        return null;
    }
}
