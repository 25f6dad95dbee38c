/*
 * A backup wizard step that picks the backup type and, for file backups, the database files to
 * include. `initialize` reads the shared `WizardData` from the current execution's
 * "backupWizardData" attribute and builds a multi-select tree of databases, file groups and files.
 * It then binds the combobox models and the `Backup` model through the binder. `validate` and
 * `save` copy the files selected in the tree into each matching database and apply the
 * type-dependent flags. `save` also stores the wizard data back on the same attribute.
 * `doAfterCompose` must run before `initialize`, and `initialize` before `validate` or `save`,
 * because they create the binder, tree model and backup model those calls use.
 */
package com.ixleria.sqlsafe.ui.dialog.backup.backupWizard;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.backup.FileGroup;
import com.ixleria.sqlsafe.data.dialogs.backup.RestDatabaseFile;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.FileDefaultTreeNode;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.DefaultTreeModel;
import org.zkoss.zul.Div;
import org.zkoss.zul.Layout;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Tree;
import org.zkoss.zul.TreeModel;
import org.zkoss.zul.TreeNode;
import org.zkoss.zul.Treeitem;

public class Step2Composer extends SelectorComposer<Div> implements IWizardStep {

    /**
     * Number of visible rows given to `filesTree` once its model is set in
     * `loadDatabaseFilesTree`.
     */
    private static final int TREE_ROWS_COUNT = 9;

    @Wire
    private Tree filesTree;

    @Wire
    private Combobox backupType;

    @Wire
    private Combobox backupFileType;

    @Wire
    private Checkbox copyOnlyBackupCheckBox;

    @Wire
    private Checkbox verifyBackupCheckBox;

    @Wire
    private Textbox nameTextbox;

    @Wire
    private Textbox descriptionTextbox;

    @Wire
    private Layout databaseFilesLayout;

    private AnnotateDataBinder binder;

    /**
     * Wizard state shared between steps through the "backupWizardData" execution attribute; it
     * stays null until `initialize` runs.
     */
    private BackupComposer.WizardData wizardData;

    /**
     * The same `Backup` instance held by `wizardData`, so setter calls here change the wizard's
     * backup directly.
     */
    private Backup backupModel;

    /**
     * Built in `loadDatabaseFilesTree`; its selection set is the only record of which files the
     * user picked.
     */
    private DefaultTreeModel treeModel;

    private ListModelList<BackupType> backupTypesModel = new BindingListModelList<>(BackupType.getValuesAsList(), false);

    private ListModelList<BackupFileType> backupFileTypesModel = new ListModelList<>(BackupFileType.values());

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        // Created after `super.doAfterCompose` so the composed component tree exists; `initialize`
        // relies on this binder.
        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize() {
        // Assumes an earlier part of the wizard stored `WizardData` under this attribute; the cast
        // fails on any other type.
        wizardData = (BackupComposer.WizardData) Executions.getCurrent().getAttribute("backupWizardData");
        backupModel = wizardData.getBackup();
        // The tree is built from the selected databases before `loadAll`, so the bound components
        // see the finished model.
        loadDatabaseFilesTree();
        binder.bindBean("backupTypesModel", backupTypesModel);
        binder.bindBean("backupFileTypesModel", backupFileTypesModel);
        binder.bindBean("backupModel", backupModel);
        binder.loadAll();

    }

    @Override
    public void validate() {
        // A file backup needs at least one selected tree node; the error is attached to the tree
        // so it is shown there.
        BackupType selectedType = backupType.getSelectedItem().getValue();
        if (selectedType.equals(BackupType.FILE) && filesTree.getSelectedCount() == 0) {
            throw new WrongValueException(filesTree, ELFunctions.getMessage("Labels.sql-safe-backup.choose-database-file"));
        }
        // Clears every database's file list first, so running validation again does not add the
        // same files twice.
        for (FullDatabaseInfo databaseInfo : backupModel.getSelectedDatabases()) {
            databaseInfo.setDatabaseFiles(new ArrayList<>());
        }
        if (backupType.getSelectedItem().getValue().equals(BackupType.FILE)) {
            Set<FileDefaultTreeNode> selectedFile = treeModel.getSelection();
            // The selection also holds database and file-group nodes, and only `RestDatabaseFile`
            // leaves are kept. A file is added to every selected database whose real id equals the
            // file's database id.
            for (FileDefaultTreeNode node : selectedFile) {
                if (node.getData() instanceof RestDatabaseFile) {
                    RestDatabaseFile file = (RestDatabaseFile) node.getData();
                    for (FullDatabaseInfo databaseInfo : backupModel.getSelectedDatabases()) {
                        int databaseId = databaseInfo.getRealDatabaseId();
                        int fileDbId = file.getDatabaseId();
                        if (databaseId == fileDbId) {
                            databaseInfo.getDatabaseFiles().add(file);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void save() {
        // File lists are rebuilt only for the FILE type; for other types they keep what `validate`
        // left, which is empty lists.
        if (backupType.getSelectedItem().getValue().equals(BackupType.FILE)) {
            setSelectedDbFilesToBackupModel();
        }
        // The order matters because `updateUIForBackupFileType` can override flags set just before
        // it. For example, DIFFERENTIAL with BAK first sets `generateMaps` to true, then BAK
        // resets it to false.
        updateUIForBackupType(backupType.getSelectedItem().getValue());
        updateUIForBackupFileType();
        wizardData.setBackup(backupModel);
        // Republishes the wizard data so the following steps read the updated backup.
        Executions.getCurrent().setAttribute("backupWizardData", wizardData);
    }

    /**
     * Builds the tree in four levels: a "root" node, then one node per selected database, its file
     * groups, and their files. A database without file groups becomes a node with an empty child
     * list. With no selected databases, the root has no children.
     */
    private void loadDatabaseFilesTree() {
        List<FullDatabaseInfo> dbForTree = backupModel.getSelectedDatabases();
        List<FileDefaultTreeNode<Object>> databasesNodeList = new ArrayList<>();
        if (dbForTree != null && !dbForTree.isEmpty()) {
            for (FullDatabaseInfo fullDatabaseInfo : dbForTree) {
                List<FileDefaultTreeNode<Object>> groupsNodeList = new ArrayList<>();
                List<FileGroup> dbFileGroups = fullDatabaseInfo.getDatabaseFileGroups();
                if (dbFileGroups != null && !dbFileGroups.isEmpty()) {
                    for (FileGroup fileGroup : dbFileGroups) {
                        List<FileDefaultTreeNode<Object>> filesNodeList = new ArrayList<>();
                        for (RestDatabaseFile restDatabaseFile : fileGroup.getFiles()) {
                            filesNodeList.add(wrapWithNode(restDatabaseFile));
                        }
                        groupsNodeList.add(wrapWithNode(fileGroup, filesNodeList));
                    }
                }
                databasesNodeList.add(wrapWithNode(fullDatabaseInfo, groupsNodeList));
            }
        }
        FileDefaultTreeNode<Object> root = wrapWithNode("root", databasesNodeList);
        treeModel = new DefaultTreeModel(root);
        // Multiple selection lets the user pick several files or whole database or group subtrees
        // at once.
        treeModel.setMultiple(true);
        filesTree.setModel(treeModel);
        filesTree.setRows(TREE_ROWS_COUNT);
    }

    @Listen("onInitRenderLater = #backupType")
    public void onInitRenderLaterBackupType(Event evt) {
        // Fires once the combobox has rendered its items. It applies the preselected type, and
        // does nothing when no item is selected yet.
        Combobox backupTargetCombobox = (Combobox) evt.getTarget();
        if (backupTargetCombobox.getSelectedItem() != null) {
            BackupType selectedType = (BackupType) backupTargetCombobox.getSelectedItem().getValue();
            updateUIForBackupType(selectedType);
        }
    }

    @Listen("onChange = #backupType")
    public void onChangeBackupTypeCombobox(InputEvent evt) {
        Combobox backupTargetCombobox = (Combobox) evt.getTarget();
        // Reapplies the type-dependent visibility and flags whenever the user picks another type.
        BackupType selectedType = (BackupType) backupTargetCombobox.getSelectedItem().getValue();
        updateUIForBackupType(selectedType);
    }

    @Listen("onSelect = #filesTree")
    public void onSelectFilesTree(SelectEvent<Treeitem, String> event) {
        Treeitem item = event.getReference();
        // Each item's value is its `TreeNode`. Selecting or deselecting a database or group node
        // cascades the same state to all of its descendants.
        TreeNode treeNode = (TreeNode) item.getValue();
        List children = treeNode.getChildren();
        toggleSubtree(children, item.isSelected());
    }

    @Listen("onClick = #copyOnlyBackupCheckBox")
    public void confirmCopyOnlyBackupSelection(Event evt) {
        // Confirmation is asked only when the box is being checked. If the user declines, the box
        // is unchecked and inactive-log removal is turned back on.
        if (copyOnlyBackupCheckBox.isChecked()) {
            boolean isUserSure = WebUtil.showQuestionBoxWithIcon(
                    ELFunctions.getLabel("Messages.sql-safe.backup-policy.options-step.copy-only-message"),
                    ELFunctions.getLabel("Messages.sql-safe.backup-policy.options-step.confirmation"));
            copyOnlyBackupCheckBox.setChecked(isUserSure);
            backupModel.setCopyOnlyBackup(isUserSure);
            backupModel.setRemoveInactiveLogs(!isUserSure);
        }
    }

    /**
     * Walks the subtree depth-first, adding every node to or removing it from the model's
     * selection. A null child list ends that branch.
     */
    public void toggleSubtree(List children, boolean selected) {
        if (children != null) {
            for (Object childNode : children) {
                if (selected) {
                    treeModel.addToSelection(childNode);
                } else {
                    treeModel.removeFromSelection(childNode);
                }
                toggleSubtree(((TreeNode) childNode).getChildren(), selected);
            }
        }
    }

    /**
     * FILE shows the file tree and turns map generation off; every other type hides the tree and
     * turns it on. Only a non-copy-only TRANSACTION removes inactive logs and clears read-write
     * file groups. For example, TRANSACTION with copy-only checked gives `removeInactiveLogs`
     * false, `generateMaps` true and `includeDatabaseLogins` false.
     */
    private void updateUIForBackupType(BackupType selectedType) {
        if (selectedType.equals(BackupType.FILE)) {
            databaseFilesLayout.setVisible(true);
            backupModel.setGenerateMaps(false);
        }
        else{
            databaseFilesLayout.setVisible(false);
            backupModel.setGenerateMaps(true);
        }

        if (selectedType.equals(BackupType.TRANSACTION) && !copyOnlyBackupCheckBox.isChecked()) {
            backupModel.setRemoveInactiveLogs(true);
            backupModel.setReadWriteFileGroups(false);
        } else {
            backupModel.setRemoveInactiveLogs(false);
        }
        if (selectedType.equals(BackupType.TRANSACTION) || selectedType.equals(BackupType.DIFFERENTIAL) ||
                selectedType.equals(BackupType.FILE)) {
            backupModel.setIncludeDatabaseLogins(false);
        }
        backupModel.setBackupType(selectedType);
    }

    private void updateUIForBackupFileType(){
        // A native BAK file type disables both map generation and login inclusion, whatever the
        // backup type set.
        if(backupFileType.getSelectedItem().getValue() == BackupFileType.BAK){
            backupModel.setGenerateMaps(false);
            backupModel.setIncludeDatabaseLogins(false);
        }
    }

    private void setSelectedDbFilesToBackupModel() {
        // Performs the same reset and id matching as `validate`, so saving after validation yields
        // identical file lists.
        Set<FileDefaultTreeNode> selectedFile = treeModel.getSelection();
        for (FullDatabaseInfo databaseInfo : backupModel.getSelectedDatabases()) {
            databaseInfo.setDatabaseFiles(new ArrayList<>());
        }
        for (FileDefaultTreeNode node : selectedFile) {
            if (node.getData() instanceof RestDatabaseFile) {
                RestDatabaseFile file = (RestDatabaseFile) node.getData();
                for (FullDatabaseInfo databaseInfo : backupModel.getSelectedDatabases()) {
                    int databaseId = databaseInfo.getRealDatabaseId();
                    int fileDbId = file.getDatabaseId();
                    if (databaseId == fileDbId) {
                        databaseInfo.getDatabaseFiles().add(file);
                    }
                }
            }
        }
    }

    /**
     * Wraps a leaf node; the overload below wraps a node with the given children.
     */
    private FileDefaultTreeNode wrapWithNode(Object data) {
        return new FileDefaultTreeNode<>(data);
    }

    private FileDefaultTreeNode wrapWithNode(Object data, List<FileDefaultTreeNode<Object>> children) {
        return new FileDefaultTreeNode<>(data, children);
    }
}
