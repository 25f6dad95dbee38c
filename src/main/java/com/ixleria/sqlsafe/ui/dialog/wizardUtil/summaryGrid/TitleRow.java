/*
 * Renders a section heading in a summary as bold text on a grey band. Styles come from overridable
 * getters, so InnerTitleRow reuses render and swaps only the row style to add a left indent.
 */
package com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;

public class TitleRow implements ISummaryRow
{
    public static final String ROW_STYLE = 
            " padding: 3px; margin: 0px;  background-color: #E6E6E6; ";
    
    public static final String TEXT_STYLE = 
            " font-size: 12px; font-weight: bold; ";
            
    
    private String title;
    
    public TitleRow(String title)
    {
        this.title = title;
    }
    
    protected String getRowStyle()
    {
        return ROW_STYLE;
    }
    
    protected String getTextStyle()
    {
        return TEXT_STYLE;
    }

    @Override
    public Component render()
    {
        Hlayout hlayout = new Hlayout();
        hlayout.setStyle( getRowStyle() );
        
        // A null title yields an empty label, which keeps the grey band visible.
        Label label = new Label(this.title != null ? this.title : "");
        label.setStyle( getTextStyle() );
        hlayout.appendChild(label);
        
        return hlayout;
    }
}
