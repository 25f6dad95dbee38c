/*
 * Third step of the welcome wizard, offering a link that opens the Add Instance dialog. Its wizard
 * step hooks do nothing.
 */
package com.ixleria.sqlsafe.ui.dialog.welcome;

import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.utils.WebUtil;

import org.zkoss.bind.annotation.Command;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

public class StepThreeComposer extends SelectorComposer<Div> implements IWizardStep {

    @Wire
    private A addInstanceLink;

    @Override
    public void initialize() {

    }

    @Override
    public void validate() {

    }

    @Override
    public void save() {

    }

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
    }


    @Command
    @Listen("onClick = #addInstanceLink")
    public void openAddInstance() {

        // Users without access get an error box and no dialog.
        if (!SessionUtil.canAccess()) {
            WebUtil.showErrorBox(true, "Messages.add-instances-forbidden");
            return;
        }

        // If a component with the addInstanceWizard id is already on the desktop, the dialog is
        // treated as open and a second one is not created.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "addInstanceWizard") != null)
            return;

        // Created with no parent, then shown in highlighted mode.
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/addInstance.zul", null, null);
        window.doHighlighted();
    }
}
