/*
 * Lets the user set, for each database queued for restore, its restore-as name, restore option
 * checkboxes and the target path of each of its files. initialize reads the shared WizardData from
 * the current execution's "restoreDatabaseWizardDataModel" attribute and binds its map and
 * selected database to the data binder. save writes both back under the same attribute, so
 * initialize must run before any handler or save. Choosing a database in the listbox swaps
 * selectedRestoreDbModel and reloads the option controls. Typing in the path or restore-as textbox
 * rewrites every file value of the selected database in place, and validate stops at the first
 * database that still has an empty file value.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.cwf.model.Setting;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

public class Step4Composer extends SelectorComposer<Div> implements IWizardStep {

    @Wire
    private Listbox selectedDbStep4Listbox;
    @Wire
    private Vlayout databasesStep4Vlayout;
    @Wire
    private Textbox restoreAsTextbox;
    @Wire
    private Checkbox forceRestoreCheckbox;
    @Wire
    private Checkbox ignoreChecksumErrorsCheckbox;
    @Wire
    private Checkbox restoreDbCheckbox;
    @Wire
    private Checkbox preserveReplicationCheckbox;
    @Wire
    private Checkbox keepCdcCheckbox;
    @Wire
    private Textbox changePathTextBox;
    @Wire
    private Grid filesLocationGrid;
    @Wire
    private Textbox originalFilename1Textbox;
    @Wire
    private Textbox restoreAsFilename1Textbox;
    @Wire
    private Textbox originalFilename2Textbox;
    @Wire
    private Textbox restoreAsFilename2Textbox;

    /**
     * Created in doAfterCompose; initialize and the handlers rebind beans on it by name, so it
     * must exist before initialize runs.
     */
    private AnnotateDataBinder binder;

    /**
     * Shared wizard state read in initialize and written back in save; the selected model is
     * swapped on each listbox selection and on a failed validate.
     */
    private RestoreComposer.WizardData wizardData;
    private RestRestoreDatabase selectedRestoreDbModel;
    private ListModelMap<String, RestRestoreDatabase> restoreDbMap;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize() {
        // Unchecked cast: the attribute must already hold a RestoreComposer.WizardData, or the
        // next line fails with a NullPointerException or ClassCastException.
        wizardData = (RestoreComposer.WizardData) Executions.getCurrent().getAttribute("restoreDatabaseWizardDataModel");
        selectedRestoreDbModel = wizardData.getSelectedRestoreDbModel();
        restoreDbMap = wizardData.getRestoreDbMap();

        // The restore-database option is locked whenever isChoosedNativeBackup is true for the
        // selected model; the selection handler reapplies the same rule.
        restoreDbCheckbox.setDisabled(wizardData.getSelectedRestoreDbModel().isChoosedNativeBackup());

        binder.bindBean("restoreDbMap", restoreDbMap);
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);

        binder.loadAll();
    }

    public void validate() {
        for(Map.Entry<String, RestRestoreDatabase> entry : restoreDbMap.entrySet()){
            RestRestoreDatabase restRestoreDatabase = entry.getValue();
            ListModelList<Setting> list = restRestoreDatabase.getRestoreAsFilesSettingsModel();
            // Each entry is selected before its files are scanned, so when the loop throws, the
            // listbox already shows the failing database; after a pass with no error the last
            // entry stays selected.
            List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<>(Collections.singletonList(entry));
            restoreDbMap.setSelection(selection);
            for (Setting setting : list) {
                // Null or "" counts as missing, but a value of only spaces passes.
                if (setting.getValue() == null || setting.getValue().equals("")) {
                    // Switching the model and refreshing before throwing makes the grid show the
                    // failing database's files when the error appears on it.
                    selectedRestoreDbModel = restRestoreDatabase;
                    updatedUIForSelectedRestoreDbModel();
                    throw new WrongValueException(filesLocationGrid, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
                }
            }
        }
    }

    @Listen("onSelect = #selectedDbStep4Listbox")
    public void onSelectSelectedDbListbox(Event event) {
        // Listbox items carry the map entries as values; a select event with no selected item
        // would fail here.
        Map.Entry selectedDb = (Map.Entry) selectedDbStep4Listbox.getSelectedItem().getValue();
        selectedRestoreDbModel = (RestRestoreDatabase) selectedDb.getValue();
        restoreDbCheckbox.setDisabled(selectedRestoreDbModel.isChoosedNativeBackup());

        updatedUIForSelectedRestoreDbModel();
    }

    private void updatedUIForSelectedRestoreDbModel(){

        // The new model is rebound and only the option controls are reloaded, leaving the database
        // listbox and its selection untouched.
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        binder.loadComponent(forceRestoreCheckbox);
        binder.loadComponent(ignoreChecksumErrorsCheckbox);
        binder.loadComponent(restoreDbCheckbox);
        binder.loadComponent(preserveReplicationCheckbox);
        binder.loadComponent(filesLocationGrid);
        binder.loadComponent(changePathTextBox);
        binder.loadComponent(restoreAsTextbox);
        binder.loadComponent(keepCdcCheckbox);

        // A model with no restore-as name gets its own name as the default, e.g. database "Sales"
        // with an empty restore-as name becomes "Sales"; the textbox is reloaded again to show it.
        if(StringUtils.isEmpty(restoreAsTextbox.getValue())) {
            selectedRestoreDbModel.setRestoreAsName(selectedRestoreDbModel.getName());
        }

        binder.loadComponent(restoreAsTextbox);
    }

    @Override
    public void save() {
        // The map is the same object the handlers edited, so the rewritten file values are already
        // in it.
        wizardData.setSelectedRestoreDbModel(selectedRestoreDbModel);
        wizardData.setRestoreDbMap(restoreDbMap);
        Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel", wizardData);
    }

    @Listen("onChanging = #changePathTextBox")
    public void onChangingVerifyPathTextBox(InputEvent event) {
        // Runs on every keystroke; each file value must be non-null. Example: value
        // "C:\Data\Sales.mdf" and typed "D:\New" give last part "Sales.mdf" and new value
        // "D:\New\Sales.mdf".
        String path = event.getValue();
        for (Setting fileName : selectedRestoreDbModel.getRestoreAsFilesSettingsModel()) {
            String changePath = fileName.getValue();
            // The regex "\\\\" matches one literal backslash; a value with no backslash is kept
            // whole as the file name.
            String[] filePathParts = changePath.split("\\\\");
            String lastFilePathPart = filePathParts[filePathParts.length - 1];
            fileName.setValue(path + "\\" + lastFilePathPart);
        }
        binder.loadComponent(filesLocationGrid);
    }

    @Listen("onChanging = #restoreAsTextbox")
    public void onChangingRestoreAsTextbox(InputEvent event) {
        // Gives every file of the selected database the typed base name while keeping each file's
        // own extension; an empty entry restores the file name from the setting's key.
        for (Setting filePath : selectedRestoreDbModel.getRestoreAsFilesSettingsModel()) {
            String changePath = filePath.getValue();
            String[] filePathParts = changePath.split("\\\\");
            String lastFilePathPart = filePathParts[filePathParts.length - 1];

            String enteredFileName = event.getValue();
            String resultFileName;
            if (enteredFileName != null && !enteredFileName.equals("")) {
                // The lookahead split keeps the dots, so "a.b.mdf" gives ["a", ".b", ".mdf"] and
                // only ".mdf" is kept; "Sales_log.ldf" with entry "Archive" yields "Archive.ldf",
                // and a name with no dot yields entry plus the whole name.
                String[] fileNameParts = lastFilePathPart.split("(?=\\.)");
                resultFileName = enteredFileName + fileNameParts[fileNameParts.length - 1];
            } else {
                // The key holds the original path, e.g. key "C:\Orig\Sales.mdf" brings back
                // "Sales.mdf".
                String originalPath = filePath.getKey();
                String[] originalPathParts = originalPath.split("\\\\");
                resultFileName = originalPathParts[originalPathParts.length - 1];
            }

            // The old last-segment text is replaced by the new name with String.replace, and the
            // grid is reloaded once after the loop to show all rewritten values.
            changePath = changePath.replace(lastFilePathPart, resultFileName);
            filePath.setValue(changePath);
        }
        binder.loadComponent(filesLocationGrid);
    }
}
