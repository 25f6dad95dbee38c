/*
 * Backs the wizard step that generates backup scripts for the Backup being edited. initialize
 * loads the shared WizardData from the execution attribute "backupWizardData" and binds its
 * Backup, and save writes the same object back under that attribute. validate is empty, so this
 * step never blocks the wizard. The button asks the backup service to generate scripts for the
 * current Backup and shows the result in a modal dialog, passing the ScriptStorage to it as the
 * "scriptStorageModel" argument.
 */
package com.ixleria.sqlsafe.ui.dialog.backup.backupWizard;

import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.backup.ScriptStorage;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;

import java.util.HashMap;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

public class Step6Composer extends SelectorComposer<Div> implements IWizardStep {
    private static final Logger logger = LoggerFactory.getLogger(Step6Composer.class);

	@Wire
    private Button genScriptButton;

    private AnnotateDataBinder binder;
    private Backup backupModel;
    private BackupComposer.WizardData wizardData;

    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        // Must exist before initialize, which binds the model through it.
        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize() {
        // Same attribute key the other steps use, so the Backup edited earlier in the wizard is
        // visible here.
        wizardData = (BackupComposer.WizardData) Executions.getCurrent().getAttribute("backupWizardData");
        backupModel = wizardData.getBackup();
        binder.bindBean("backupModel", backupModel);
        binder.loadAll();
    }

    @Override
    public void validate() {

    }

    @Override
    public void save() {
        // Republishes the same Backup object; nothing on this step changes it directly.
        wizardData.setBackup(backupModel);
        Executions.getCurrent().setAttribute("backupWizardData", wizardData);
    }
    @Listen ("onClick = #genScriptButton")
    public void onClickGenScriptButton(Event event){
        // Entries in this map become the arguments of the created dialog page.
        Map<String, Object> valueMap = new HashMap<>();
        try {
            // Uses the Backup loaded in initialize, so script generation reflects all earlier
            // steps' edits.
            ScriptStorage scriptStorage = ServiceFactoryProducer.getServiceFactory().getBackupService().generateScripts(backupModel);
            valueMap.put("scriptStorageModel", scriptStorage);

            // A null parent creates the dialog as a top-level component.
            Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/generateScriptDialog.zul", null, valueMap);
            window.doModal();
        } catch (Exception e) {
            logger.error(e, "Error while calling Generate Script Dialog");
        }
    }
}
