/*
 * Lets the user pick, for each database being restored, its recovery state and, for the read-only
 * state, an undo file. doAfterCompose binds the three recovery-state constants so the radio items
 * can carry them. initialize reads the shared WizardData from the execution attribute, binds the
 * map and selected model, seeds the undo textbox and applies the enabling rules that save later
 * writes back with the data. The undo textbox is enabled only for READ_ONLY, keepCdc forces
 * OPERATIONAL and locks the other radios, and browsing needs a local instance and an enabled
 * textbox. As a browse dialog listener, onBrowseOk receives the chosen path, and validate stops at
 * the first read-only database with no undo file.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.RestorableDatabaseRecoveryStateEnum;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFileDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

public class Step5Composer extends SelectorComposer<Div> implements IWizardStep, BrowseForFileDialogViewModel.DialogListener {
    @Wire
    private Listbox selectedDbStep5Listbox;
    @Wire
    private Vlayout databasesStep5Vlayout;
    @Wire
    private Radiogroup recoveryStateRadiogroup;
    @Wire
    private Textbox undoFileName;
    @Wire
    private Button browseFileSystemForUndoFile;

    private AnnotateDataBinder binder;

    private RestoreComposer.WizardData wizardData;
    private RestRestoreDatabase selectedRestoreDbModel;
    private ListModelMap<String, RestRestoreDatabase> restoreDbMap;



    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
        // The check handler compares the selected radio's value with READ_ONLY, which can match
        // only when the items carry these enum objects.
        binder.bindBean("recoveryOperationalModel", RestorableDatabaseRecoveryStateEnum.OPERATIONAL);
        binder.bindBean("recoveryNonOperationalModel", RestorableDatabaseRecoveryStateEnum.NON_OPERATIONAL);
        binder.bindBean("recoveryReadOnlyModel", RestorableDatabaseRecoveryStateEnum.READ_ONLY);

        binder.loadAll();
    }

    @Override
    public void initialize() {
        wizardData = (RestoreComposer.WizardData) Executions.getCurrent().getAttribute("restoreDatabaseWizardDataModel");
        restoreDbMap = wizardData.getRestoreDbMap();
        selectedRestoreDbModel = wizardData.getSelectedRestoreDbModel();

        binder.bindBean("restoreDbMap", restoreDbMap);
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);

        binder.loadAll();

        // Seeded from the wizard-wide undo file name, not from the selected model's own undo file.
        undoFileName.setValue(wizardData.getUndoFileName());
        // Applies the enable and disable rules for the initially selected model right after
        // binding.
        updatedUIForSelectedRestoreDbModel();
    }

    public void validate() {
        for(Map.Entry<String, RestRestoreDatabase> entry : restoreDbMap.entrySet()) {
            RestRestoreDatabase restRestoreDatabase = entry.getValue();
            // Recovery state must be non-null here; StringUtils.isEmpty treats both null and "" as
            // a missing undo file.
            if (restRestoreDatabase.getRecoveryState().equals(RestorableDatabaseRecoveryStateEnum.READ_ONLY)
                    && StringUtils.isEmpty(restRestoreDatabase.getUndoFile())) {
                // Selects the failing entry and refreshes the page before throwing, so the error
                // appears with that database's settings shown.
                List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<>(Collections.singletonList(entry));
                restoreDbMap.setSelection(selection);
                selectedRestoreDbModel = restRestoreDatabase;
                updatedUIForSelectedRestoreDbModel();
                throw new WrongValueException(undoFileName, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
            }
        }
    }

    @Override
    public void save() {
        wizardData.setSelectedRestoreDbModel(selectedRestoreDbModel);
        wizardData.setRestoreDbMap(restoreDbMap);
        Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel", wizardData);
    }

    @Override
    public void onBrowseOk(List<String> paths){
        // Only the first chosen path is used, and an empty list would throw; the path goes to the
        // textbox, the selected model and the wizard-wide name.
        String selectedPath = paths.get(0);
        undoFileName.setValue(selectedPath);
        selectedRestoreDbModel.setUndoFile(selectedPath);
        wizardData.setUndoFileName(selectedPath);
    }

    @Listen("onSelect = #selectedDbStep5Listbox")
    public void onSelectSelectedDbListbox(Event event) {
        Map.Entry selectedDb = (Map.Entry) selectedDbStep5Listbox.getSelectedItem().getValue();
        selectedRestoreDbModel = (RestRestoreDatabase) selectedDb.getValue();
        updatedUIForSelectedRestoreDbModel();
    }

    private void updatedUIForSelectedRestoreDbModel() {
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        // Loads everything first, then applies the enabling rules, so bound values cannot undo
        // them.
        binder.loadAll();

        if (selectedRestoreDbModel.getRecoveryState().equals(RestorableDatabaseRecoveryStateEnum.READ_ONLY)) {
            undoFileName.setDisabled(false);
        } else {
            undoFileName.setDisabled(true);
        }

        // Relies on radio item 0 being the operational choice: index 0 is selected and the model
        // is set to OPERATIONAL together so the radio and the model agree without another load.
        if (selectedRestoreDbModel.isKeepCdc()) {
            recoveryStateRadiogroup.getItemAtIndex(1).setDisabled(true);
            recoveryStateRadiogroup.getItemAtIndex(2).setDisabled(true);
            recoveryStateRadiogroup.setSelectedIndex(0);
            selectedRestoreDbModel.setRecoveryState(RestorableDatabaseRecoveryStateEnum.OPERATIONAL);
        } else {
            // The radiogroup is shared by all databases, so a lock left by an earlier keepCdc
            // database must be lifted here.
            recoveryStateRadiogroup.getItemAtIndex(0).setDisabled(false);
            recoveryStateRadiogroup.getItemAtIndex(1).setDisabled(false);
            recoveryStateRadiogroup.getItemAtIndex(2).setDisabled(false);
        }

        browseFileSystemForUndoFile.setDisabled(isBrowseUndoButtonDisabled());
    }

    private boolean isBrowseUndoButtonDisabled() {
        // Browsing needs a local target instance and an enabled undo textbox, e.g. a remote
        // instance keeps the button disabled even for READ_ONLY.
        return !wizardData.getSelectedInstance().isLocal() || undoFileName.isDisabled();
    }

    @Listen("onCheck = #recoveryStateRadiogroup")
    public void onCheckRecoveryStateRadiogroup(CheckEvent event) {
        // Reapplies the READ_ONLY rule each time a radio is checked, then recomputes the browse
        // button from the new textbox state.
        undoFileName.setDisabled(!recoveryStateRadiogroup.getSelectedItem().getValue().equals(RestorableDatabaseRecoveryStateEnum.READ_ONLY));

        browseFileSystemForUndoFile.setDisabled(isBrowseUndoButtonDisabled());
    }

    @Listen("onClick = #browseFileSystemForUndoFile")
    public void browseFileSystemForUndoFile(Event event) {
        // Passing this makes the dialog report its result through onBrowseOk.
        BrowseForFileDialogViewModel.show(this,  false);
    }
}
