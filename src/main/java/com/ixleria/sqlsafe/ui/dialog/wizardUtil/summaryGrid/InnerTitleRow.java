package com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid;

public class InnerTitleRow extends TitleRow
{
   
    public InnerTitleRow(String title)
    {
        super(title);
    }
    
    /**
     * Copies the TitleRow.ROW_STYLE text literally, so later changes to that constant are not
     * picked up here.
     */
    @Override
    protected String getRowStyle()
    {
        return " padding: 3px; margin: 0px;  background-color: #E6E6E6; " + //Same as TitleRow style plus a left indent.
               " margin-left: 10px; ";
    }
}
