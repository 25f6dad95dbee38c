/*
 * Opens the SQL Server instances dialog, loaded from a class path resource through ZK's "~./"
 * prefix, as a highlighted window; the cancel command closes it by detaching the window passed as
 * comp.
 */
package com.ixleria.sqlsafe.ui.dialog;

import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class SqlServerInstancesDialog {

    private static final String ZUL = "~./sqlsafe/parts/dialogs/sqlServerInstancesDialog.zul";

    @Command("refresh")
    public void refresh() {

    }

    @Command("confirm")
    public void confirm() {

    }

    @Command("cancel")
    public void cancel(@BindingParam("comp") Window x) {
        x.detach();
    }

    public static void show() {
        Window window = (Window) Executions.createComponents(ZUL, null, null);
        window.doHighlighted();
    }
}
