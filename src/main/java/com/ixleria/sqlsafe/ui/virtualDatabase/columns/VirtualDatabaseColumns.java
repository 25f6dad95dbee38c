/*
 * Defines the columns of the virtual database grid, each with a component id, a label resource key
 * and whether it can be sorted. The filter enum refers to these constants to tie each filter to
 * its column.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase.columns;

public enum VirtualDatabaseColumns {

    CHECKED("checkedColumn", "Labels.sql-safe.virtual.database.checked", false),
    STATUS("statusColumn", "Labels.sql-safe.status", true),
    INSTANCE_NAME("instanceNameColumn", "Labels.sql-safe.virtual-database.instance-name", true),
    DATABASE_NAME("databaseNameColumn", "Labels.sql-safe.database-name", true),
    POINT_IN_TIME("pointInTimeColumn", "Labels.sql-safe.point-in-time", true),
    BACKUP_FILES("backupFilesColumn", "Labels.sql-safe.backup-files", true),
    DESCRIPTION("descriptionColumn", "Labels.sql-safe.description", true),
    ACTIONS("actionsColumn", "Labels.sql-safe.instances.actions", false),
    ;

    private final String columnId;
    private String labelKey;
    private boolean sortable;

    private VirtualDatabaseColumns(String columnId, String labelKey, boolean sortable){
        this.columnId = columnId;
        this.labelKey = labelKey;
        this.sortable = sortable;
    }

    public String getColumnId() {
        return this.columnId;
    }

    public String getLabelKey(){
        return this.labelKey;
    }

    public boolean isSortable(){
        return this.sortable;
    }


    /**
     * Returns the column id rather than the constant name, so STATUS prints as statusColumn.
     * VirtualDatabaseFilter relies on this when it copies a filter's column into its string field.
     */
    @Override
    public String toString(){
        return this.columnId;
    }

}
