/*
 * Last step of the database restore wizard. It takes the Restore model from the shared WizardData
 * in initialize and writes it back in save. Its only input is a button that asks the restore
 * service to generate scripts for that model. The resulting ScriptStorage is shown in a modal
 * dialog built from generateScriptDialog.zul.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.backup.ScriptStorage;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

public class Step8Composer extends SelectorComposer<Div> implements IWizardStep {


    private RestoreComposer.WizardData wizardData;

    private Restore restoreModel;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
    }

    @Override
    public void initialize() {
        wizardData =
                (RestoreComposer.WizardData) Executions.getCurrent().getAttribute("restoreDatabaseWizardDataModel");
        restoreModel = wizardData.getRestoreModel();
    }

    @Override
    public void validate() {
    }

    @Override
    public void save() {
        wizardData.setRestoreModel(restoreModel);
        Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel", wizardData);
    }

    @Listen("onClick = #genScriptButton")
    public void onClickGenScriptButton(Event event) {
        // Passed as the dialog's creation arguments, so generateScriptDialog.zul finds the scripts
        // under the key "scriptStorageModel".
        Map<String, Object> valueMap = new HashMap<>();
        try {
            ScriptStorage scriptStorage = ServiceFactoryProducer.getServiceFactory().getRestoreService().generateScripts(restoreModel);
            valueMap.put("scriptStorageModel", scriptStorage);

            Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/generateScriptDialog.zul", null, valueMap);
            window.doModal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
