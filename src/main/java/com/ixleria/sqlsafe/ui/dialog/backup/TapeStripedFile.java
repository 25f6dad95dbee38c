/*
 * Holds one tape file entry of a striped set, made of a row id, a label and a file name, with a
 * getter and setter for each.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

public class TapeStripedFile
{
    /**
     * Stays null when the two-argument constructor is used, until setTapeRowId is called.
     */
    private String tapeRowId;
    
    private String tapeFileLabel;
    
    private String tapeFileName;
    
    
    /**
     * Leaves all three fields null, to be filled through the setters.
     */
    public TapeStripedFile()
    {
    }

    public TapeStripedFile (String tapeFileLabel, String tapeFileName)
    {
        this.tapeFileLabel = tapeFileLabel;
        this.tapeFileName = tapeFileName;
    }

    public TapeStripedFile(String tapeRowId, String tapeFileLabel, String tapeFileName)
    {
        this.tapeRowId = tapeRowId;
        this.tapeFileLabel = tapeFileLabel;
        this.tapeFileName = tapeFileName;
    }

    public String getTapeRowId()
    {
        return tapeRowId;
    }

    public void setTapeRowId(String tapeRowId)
    {
        this.tapeRowId = tapeRowId;
    }

    public String getTapeFileLabel()
    {
        return tapeFileLabel;
    }

    public void setTapeFileLabel(String tapeFileLabel)
    {
        this.tapeFileLabel = tapeFileLabel;
    }

    public String getTapeFileName()
    {
        return tapeFileName;
    }

    public void setTapeFileName(String tapeFileName)
    {
        this.tapeFileName = tapeFileName;
    }
}
