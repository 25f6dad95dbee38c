/*
 * Names the ways databases are picked, each carrying a fixed numeric id from 0 to 3.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

public enum SelectionTypeEnum
{
    ALL (0),
    SYSTEM(1),
    USER(2),
    SPECIFIC(3);

    private int id;

    SelectionTypeEnum(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }
}
