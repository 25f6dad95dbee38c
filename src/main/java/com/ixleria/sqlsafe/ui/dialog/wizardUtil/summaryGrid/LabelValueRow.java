/*
 * Renders one indented summary line as a bold label beside a plain value, each in a fixed-width
 * Div so label columns line up across rows. The caller supplies both widths and both texts at
 * construction, and render builds a fresh Hlayout on each call.
 */
package com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;

public class LabelValueRow implements ISummaryRow 
{
    /**
     * The 15px left margin indents these rows past title rows.
     */
    public static final String ROW_STYLE = " margin:0px; margin-left: 15px; ";
    public static final String LABEL_STYLE = " font-size: 12px; font-weight: bold; ";
    public static final String VALUE_STYLE = " font-size: 12px; ";
    
    private String labelWidth;
    private String valueWidth;
    private String labelName;
    private String val;
    
    public LabelValueRow(String labelWidth, String valueWidth, String label, String value)
    {
        this.labelWidth = labelWidth;
        this.valueWidth = valueWidth;
        this.labelName = label;
        this.val = value;
    }

    @Override
    public Component render()
    {
        Hlayout hlayout = new Hlayout();
        hlayout.setStyle(ROW_STYLE);
        
        Div labelWrapper = new Div();
        labelWrapper.setWidth(this.labelWidth);
        // Null texts become empty labels, so a missing value still leaves an aligned blank column.
        Label label = new Label(this.labelName != null ? this.labelName : "");
        label.setStyle(LABEL_STYLE);
        labelWrapper.appendChild(label);
        hlayout.appendChild(labelWrapper);
        
        Label value = new Label(this.val != null ? this.val : "");
        value.setStyle(VALUE_STYLE);
        Div valueWrapper = new Div();
        valueWrapper.setWidth(this.valueWidth);
        valueWrapper.appendChild(value);
        hlayout.appendChild(valueWrapper);
        
        return hlayout;
    }
    
}
