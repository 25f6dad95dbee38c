/*
 * Runs the wizard step where the user picks which objects from the virtual databases to recover.
 * initialize joins the extracted object lists with the restore statuses and chosen databases into
 * one ObjectLevelRecoveryModel per database. It keys these by target name and builds a tree of
 * database, object type and object. Selecting a tree item selects or clears its whole subtree, and
 * picking a database in the listbox rebinds the name and path textboxes to it. save groups the
 * selected objects by database and hands the affected models to the next step.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.olr;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectInformation;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectTypeModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectsModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.ObjectLevelRecoveryModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.VirtualDbRestoreStatus;
import com.ixleria.sqlsafe.ui.dialog.restore.DatabaseObjectTreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelMap;
import org.zkoss.zul.DefaultTreeModel;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Tree;
import org.zkoss.zul.TreeNode;
import org.zkoss.zul.Treeitem;

public class Step5Composer extends SelectorComposer<Div> implements IWizardStep {

    public static final String ZUL_URL = "parts/dialogs/restore/olrWizard/step5Content.zul";

    public static final int TREE_ROWS_COUNT = 12;

    @Wire
    private Listbox selectedDbStep5Listbox;

    @Wire
    private Tree objectsTree;

    @Wire
    private Textbox restoreAsTextbox;

    @Wire
    private Textbox filesLocationTextbox;

    private AnnotateDataBinder binder;

    private DefaultTreeModel treeModel;

    private Restore restoreModel;

    /**
     * Model that the restore-as name and path textboxes are bound to; it is replaced in initialize
     * and on each listbox selection.
     */
    private ObjectLevelRecoveryModel selectedObjectLevelRecoveryModel = new ObjectLevelRecoveryModel();

    /**
     * Keyed by target database name; a later model with the same name replaces an earlier one.
     */
    private ListModelMap<String, ObjectLevelRecoveryModel> restoreOlrMap = new BindingListModelMap<>(new HashMap<String, ObjectLevelRecoveryModel>(), false);

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        this.binder = new AnnotateDataBinder(comp);
    }

    /**
     * Needs the attributes stored by Step4Composer.save and the binder created in doAfterCompose.
     */
    public void initialize() {
        this.restoreModel = (Restore)Executions.getCurrent().getAttribute("restoreModel");
        List<DatabaseObjectsModel> databaseObjects = (List<DatabaseObjectsModel>)Executions.getCurrent().getAttribute("databaseObjects");
        List<VirtualDbRestoreStatus> statuses = (List<VirtualDbRestoreStatus>)Executions.getCurrent().getAttribute("statuses");
        RestRestoreDatabase selectedRestoreDbModel = (RestRestoreDatabase) Executions.getCurrent().getAttribute("selectedRestoreDbModel");
        ManagedInstance selectedInstance = (ManagedInstance)Executions.getCurrent().getAttribute("managedInstance");

        restoreModel.setTargetInstanceId(selectedInstance.getInstanceId());
        List<RestRestoreDatabase> restDatabases = restoreModel.getChoosedDatabases();
        List<ObjectLevelRecoveryModel> olrModels = new ArrayList<>();

        for(DatabaseObjectsModel dbModel: databaseObjects){
            ObjectLevelRecoveryModel olrModel = new ObjectLevelRecoveryModel();
            olrModel.setDatabaseObjectsStepModel(dbModel);
            olrModel.setTargetInstanceId(restoreModel.getTargetInstanceId());
            // Takes the operation GUID from the status whose database name matches; if several
            // match, the last one wins.
            for(VirtualDbRestoreStatus status: statuses){
                if(status.getDatabaseName().equals(dbModel.getDatabaseName())){
                    olrModel.setOperationGuid(status.getOperationGuid());
                }
            }

            for(RestRestoreDatabase database: restDatabases){
                // Extracted objects carry the virtual database name, so they are matched against
                // restoreAsName, for example SalesVirtualDatabaseForRestore. The target name
                // becomes the source name plus OLR, giving SalesOLR.
                if(database.getRestoreAsName().equals(dbModel.getDatabaseName())){
                    // The path comes from the first file setting of the database picked earlier
                    // and is used for every database. C:\data\Sales.mdf splits on backslashes into
                    // a last part Sales.mdf, which leaves C:\data\ as the target path.
                    String changePath = selectedRestoreDbModel.getRestoreAsFilesSettingsModel().iterator().next().getKey();
                    String[] filePathParts = changePath.split("\\\\");
                    String lastFilePathPart = filePathParts[filePathParts.length - 1];
                    String path = changePath.replace(lastFilePathPart, "");
                    olrModel.setTargetServerPath(path);
                    olrModel.setTargetDatabaseName(database.getName() + "OLR");
                }
            }

            olrModels.add(olrModel);
        }

        if(!olrModels.isEmpty()) {
            for (ObjectLevelRecoveryModel recoveryModel : olrModels) {
                restoreOlrMap.put(recoveryModel.getTargetDatabaseName(), recoveryModel);
            }
        }

        // Shows whichever entry the HashMap iterates first. An empty map makes next() throw
        // NoSuchElementException, so at least one extracted database is required.
        selectedObjectLevelRecoveryModel = restoreOlrMap.getInnerMap().entrySet().iterator().next().getValue();
        this.binder.bindBean("selectedObjectLevelRecoveryModel", selectedObjectLevelRecoveryModel);
        this.binder.bindBean("restoreOlrMap", restoreOlrMap);
        this.binder.loadAll();
        loadDatabaseObjectsTree(new ArrayList<>(restoreOlrMap.values()));
    }

    /**
     * Checks the restore-as name first, then the files location, then that at least one tree node
     * is selected; the first failure is reported on its own component.
     */
    public void validate() {
        if (restoreAsTextbox != null && !restoreAsTextbox.getValue().equals("")) {
            if(filesLocationTextbox != null && !filesLocationTextbox.getValue().equals("")) {
                if (objectsTree.getSelectedCount() == 0) {
                    throw new WrongValueException(objectsTree, ELFunctions.getMessage("Labels.sql-safe-restore.please-select-object"));
                }
            } else {
                throw new WrongValueException(filesLocationTextbox, ELFunctions.getMessage("Labels.sql-safe-restore.specify-path"));
            }
        } else {
            throw new WrongValueException(restoreAsTextbox, ELFunctions.getMessage("Labels.sql-safe-restore.specify-restore-as-name"));
        }
    }

    public void save() {
        // Only leaf nodes holding DatabaseObjectInformation count; database and type nodes in the
        // selection are skipped.
        Set<DatabaseObjectTreeNode> selectedObjects = treeModel.getSelection();
        Map<ObjectLevelRecoveryModel, List<DatabaseObjectInformation>> dbObjectsMap = new HashMap<>();
        List<ObjectLevelRecoveryModel> databasesForRestore = new ArrayList<>();
        for (DatabaseObjectTreeNode node : selectedObjects) {
            if (node.getData() instanceof DatabaseObjectInformation) {
                DatabaseObjectInformation selectedObject = (DatabaseObjectInformation)node.getData();
                // Leaves sit under a type node, which sits under a database node, so the
                // grandparent's data is the ObjectLevelRecoveryModel, as built in
                // loadDatabaseObjectsTree.
                ObjectLevelRecoveryModel dbForSelectedObject = (ObjectLevelRecoveryModel)node.getParent().getParent().getData();
                List<DatabaseObjectInformation> dbObjects = dbObjectsMap.get(dbForSelectedObject);
                if (dbObjects == null) {
                    dbObjects = new ArrayList<>();
                    dbObjects.add(selectedObject);
                    dbObjectsMap.put(dbForSelectedObject, dbObjects);
                } else {
                    dbObjects.add(selectedObject);
                    continue;
                }
            }
        }

        for (Map.Entry<ObjectLevelRecoveryModel, List<DatabaseObjectInformation>> entry : dbObjectsMap.entrySet()) {
            ObjectLevelRecoveryModel olrObject = entry.getKey();
            DatabaseObjectsModel dbWithObjects = olrObject.getDatabaseObjectsStepModel();
            // Replaces the model's object list with just the selected objects. Databases with
            // nothing selected are not added to databasesForRestore.
            dbWithObjects.setDatabaseObjects(entry.getValue());
            databasesForRestore.add(olrObject);
        }

        Executions.getCurrent().setAttribute("databasesToRestore", databasesForRestore);
        Executions.getCurrent().setAttribute("restoreModel", restoreModel);
    }

    /**
     * Builds a root, one node per database, one per object type and one leaf per object. Multiple
     * selection is enabled so save can collect many objects, and the tree shows 12 rows.
     */
    private void loadDatabaseObjectsTree(List<ObjectLevelRecoveryModel> dbForTree) {
        List<DatabaseObjectTreeNode<Object>> databasesNodeList = new ArrayList<>();
        if (dbForTree != null && !dbForTree.isEmpty()) {
            for (ObjectLevelRecoveryModel db : dbForTree) {
                List<DatabaseObjectTreeNode<Object>> typesNodeList = new ArrayList<>();
                for (DatabaseObjectTypeModel type : db.getDatabaseObjectsStepModel().getDatabaseObjectTypes()) {
                    List<DatabaseObjectTreeNode<Object>> objectsNodeList = new ArrayList<>();
                    for (DatabaseObjectInformation dbObject : type.getDatabases()) {
                        objectsNodeList.add(wrapWithNode(dbObject));
                    }
                    typesNodeList.add(wrapWithNode(type, objectsNodeList));
                }
                databasesNodeList.add(wrapWithNode(db, typesNodeList));
            }
        }

        DatabaseObjectTreeNode<Object> root = wrapWithNode("root", databasesNodeList);
        treeModel = new DefaultTreeModel(root);
        treeModel.setMultiple(true);
        objectsTree.setModel(treeModel);
        objectsTree.setRows(TREE_ROWS_COUNT);
    }

    private DatabaseObjectTreeNode wrapWithNode(Object data) {
        return new DatabaseObjectTreeNode(data);
    }

    private DatabaseObjectTreeNode wrapWithNode(Object data, List<DatabaseObjectTreeNode<Object>> children) {
        return new DatabaseObjectTreeNode(data, children);
    }

    /**
     * Recursively adds or removes every descendant of the given nodes, so selecting a database or
     * type covers all of its objects.
     */
    public void toggleSubtree(List children, boolean selected) {
        if (children != null) {
            for (Object childNode : children) {
                if (selected)
                    treeModel.addToSelection((TreeNode)childNode);
                else
                    treeModel.removeFromSelection((TreeNode)childNode);
                toggleSubtree(((TreeNode)childNode).getChildren(), selected);
            }
        }
    }

    @Listen("onSelect = #selectedDbStep5Listbox")
    public void onSelectSelectedDb5Listbox(SelectEvent event) {
        // The value of each listbox item is cast to a map entry whose value is the model to show.
        java.util.Map.Entry<Object, ObjectLevelRecoveryModel> selectedItem
                = (java.util.Map.Entry<Object, ObjectLevelRecoveryModel>)selectedDbStep5Listbox.getSelectedItem().getValue();
        this.selectedObjectLevelRecoveryModel = selectedItem.getValue();
        binder.bindBean("selectedObjectLevelRecoveryModel", selectedObjectLevelRecoveryModel);
        // Reloads only the two bound textboxes, not the whole page.
        binder.loadComponent(restoreAsTextbox);
        binder.loadComponent(filesLocationTextbox);
    }

    @Listen("onSelect = #objectsTree")
    public void onSelectobjectsTree(final SelectEvent<Treeitem, String> event) {
        Treeitem item = event.getReference();
        TreeNode treeNode = (TreeNode)item.getValue();
        List children = treeNode.getChildren();
        // Uses the clicked item's new selection state to select or clear all its descendants.
        toggleSubtree(children, item.isSelected());
    }
}
