package com.ixleria.sqlsafe.ui.dialog.backup;

/**
 * A row of the backup wizard's striped-files grid: row id, label and the file's path.
 */
public class StripedFile
{
    private String rowId;

    private String fileLabel;

    private String fileName;


    public StripedFile(String rowId, String fileLabel, String fileName)
    {
        this.rowId = rowId;
        this.fileLabel = fileLabel;
        this.fileName = fileName;
    }

    public String getRowId()
    {
        return rowId;
    }

    public String getFileLabel()
    {
        return fileLabel;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
