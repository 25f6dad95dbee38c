/*
 * Contract for one summary entry that builds its own ZK component.
 */
package com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid;

import org.zkoss.zk.ui.Component;

public interface ISummaryRow
{
    Component render();
}
