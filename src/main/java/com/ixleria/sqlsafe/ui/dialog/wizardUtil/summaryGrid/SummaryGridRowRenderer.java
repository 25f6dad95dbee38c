/*
 * Fills each ZK Grid row with the component its ISummaryRow item renders, ignoring the index.
 */
package com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid;

import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public class SummaryGridRowRenderer implements RowRenderer<ISummaryRow>
{

    @Override
    public void render(Row row, ISummaryRow data, int index) 
    {
        row.appendChild(data.render());
    }

}
