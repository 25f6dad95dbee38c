/*
 * Backs a modal ZK dialog that splits enabled managed instances into an available (left) list and
 * a selected (right) list. show builds the dialog from a ZUL page and passes the listener and the
 * current instances as execution arguments. afterCompose reads those arguments, keeps the starting
 * selection as a baseline and builds both list models through loadModels. The move commands shift
 * whole lists or the current selection between the two models and notify the binder of both. save
 * and closeWindow hand a list back to the listener and detach the window, asking for confirmation
 * when the right list is empty or differs from the baseline.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.enumerations.DatabaseType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Dialog that lets the user move enabled managed instances between an available list and a selected list.
 * <p/>
 * On OK the selected instances are passed to the DialogListener; on close without changes, or after confirming
 * to discard changes, the originally added instances are passed back instead.
 */
public class EditInstanceSelectionViewModel {

    private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/editInstanceSelection.zul";
    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private static final String INSTANCES = "instances";
    /**
     * Selection as it was when the dialog opened; closeWindow compares against it to detect
     * changes and returns it on cancel.
     */
    private ListModelList<SelectedInstance> alreadyAddedInstances;
    /**
     * Left holds enabled instances not yet chosen, right holds chosen ones; the ZUL binds to both
     * through the getters below.
     */
    private ListModelList<SelectedInstance> leftListModel;
    private ListModelList<SelectedInstance> rightListModel;
    private DialogListener listener;

    public interface DialogListener {

        void addInstancesForPolicy(ListModelList<SelectedInstance> alreadyAddedInstances);

    }

    @Init
    public void init(Component window) {

    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ExecutionArgParam(EditInstanceSelectionViewModel.DIALOG_LISTENER_ARG) EditInstanceSelectionViewModel.DialogListener listener, @ExecutionArgParam(INSTANCES) List<SelectedInstance> alreadyAddedInstances) {
        // Wiring runs before the models are built, so wired fields are ready for any later
        // command.
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // rightListModel is built as a separate ListModelList in loadModels, so moves between the
        // lists do not change this baseline object.
        this.alreadyAddedInstances = new ListModelList<>(alreadyAddedInstances);
        loadModels();
    }

    public static void show(EditInstanceSelectionViewModel.DialogListener listener, List<SelectedInstance> currentInstances) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(EditInstanceSelectionViewModel.DIALOG_LISTENER_ARG, listener);
        args.put(INSTANCES, currentInstances);

        // A null parent attaches the window to the current page, and the args map becomes the
        // execution arguments read by the @ExecutionArgParam parameters of afterCompose.
        Window window = (Window) Executions.createComponents(EditInstanceSelectionViewModel.ZUL_URL, null, args);
        window.doModal();
    }

    @Command
    public void save(@BindingParam("comp") Window window) {
        // An empty selection needs confirmation; if the user declines, the dialog stays open, and
        // if they accept, the listener gets a fresh empty list.
        if (rightListModel.isEmpty()) {
            if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Labels.sql-safe.edit-instance-dialog.on-ok-confirmation-message"), ELFunctions.getMessage("Labels.sql-safe.edit-instance-dialog.on-ok-confirmation-title")))
                if (listener != null) {
                    listener.addInstancesForPolicy(new ListModelList<>());
                    window.detach();
                }
        } else {
            if (listener != null) {
                // The listener receives the bound right model itself, not a copy.
                listener.addInstancesForPolicy(rightListModel);
                window.detach();
            }
        }
    }

    @Command
    public void closeWindow(@BindingParam("comp") Window window) {
        // An unchanged selection closes without a prompt; otherwise the user must confirm
        // discarding the edits, and the listener still receives the original instances, not the
        // edited right list.
        if (rightListModel.equals(alreadyAddedInstances)) {
            if (listener != null) {
                listener.addInstancesForPolicy(alreadyAddedInstances);
            }
            window.detach();
        } else {
            if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.sql-safe.backup-policy.membership-step.discard-changes"), ELFunctions.getMessage("Labels.sql-safe.backup-policy.membership-step.changes-made-warning"))) {
                if (listener != null) {
                    listener.addInstancesForPolicy(alreadyAddedInstances);
                }
                window.detach();
            }
        }
    }

    @Command
    @NotifyChange({"leftListModel", "rightListModel"})
    public void moveAllElementsToRightList() {
        // Adds before clearing, so the left items are appended after the existing right items in
        // their left-list order.
        rightListModel.addAll(leftListModel);
        leftListModel.clear();
    }

    @Command
    @NotifyChange({"leftListModel", "rightListModel"})
    public void moveAllElementsToLeftList() {
        leftListModel.addAll(rightListModel);
        rightListModel.clear();
    }

    @Command
    @NotifyChange({"leftListModel", "rightListModel"})
    public void moveOneElementToRightList() {
        // getSelection holds the items highlighted in the left list; with nothing selected, the
        // add and remove do nothing.
        Set<SelectedInstance> selectedElement = leftListModel.getSelection();
        rightListModel.addAll(selectedElement);
        leftListModel.removeAll(selectedElement);
    }

    @Command
    @NotifyChange({"leftListModel", "rightListModel"})
    public void moveOneElementToLeftList() {
        Set<SelectedInstance> selectedElement = rightListModel.getSelection();
        leftListModel.addAll(selectedElement);
        rightListModel.removeAll(selectedElement);
    }

    private void loadModels() {
        List<SelectedInstance> availableInstances = getAvailableInstances();
        // With no prior selection every enabled instance starts on the left; otherwise the prior
        // ones start on the right and are filtered out of the left by id.
        if (alreadyAddedInstances.isEmpty()) {
            rightListModel = new ListModelList<>();
            leftListModel = new ListModelList<>(availableInstances);
        } else {
            rightListModel = new ListModelList<>(alreadyAddedInstances);
            leftListModel = new ListModelList<>(removeDuplicates(availableInstances));
        }
    }

    private List<SelectedInstance> getAvailableInstances() {
        List<ManagedInstance> instancesList = new ArrayList<>();
        List<ManagedInstance> availableInstances = new ArrayList<>();

        // If loading fails, an error box is shown and the empty list is kept, so the dialog opens
        // with nothing available.
        try {
            instancesList = ServiceFactoryProducer.getServiceFactory().getBackupService().getInstancesList();
        } catch (ServiceException e) {
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instances");
        }
        for (ManagedInstance managedInstance : instancesList) {
            // Disabled instances are never offered.
            if (managedInstance.isEnabled()){
                availableInstances.add(managedInstance);
            }
        }
        return convertToSelectedInstances(availableInstances);
    }

    /**
     * For each already-added instance, removes the first available entry with the same id
     * (compared with ==) from a copy; for example available ids 1,2,3 and added id 2 give 1,3.
     */
    private List<SelectedInstance> removeDuplicates(List<SelectedInstance> availableInstances) {
        List<SelectedInstance> result = new ArrayList<>();
        result.addAll(availableInstances);
        for (SelectedInstance currentInstance : alreadyAddedInstances) {
            for (SelectedInstance availableInstance : availableInstances) {
                if (availableInstance.getInstanceId() == currentInstance.getInstanceId()) {
                    result.remove(availableInstance);
                    break;
                }
            }
        }
        return result;
    }

    private List<SelectedInstance> convertToSelectedInstances(List<ManagedInstance> managedInstances) {

        List<SelectedInstance> selectedInstances = new ArrayList<>();
        SelectedInstance selectedInstance = null;
        for (ManagedInstance managedInstance : managedInstances) {
            selectedInstance = new SelectedInstance();
            selectedInstance.setInstanceId(managedInstance.getInstanceId());
            selectedInstance.setInstanceName(managedInstance.getName());
            selectedInstance.setSqlServerVersion(managedInstance.getSqlServerVersion());
            // Every converted instance starts in CHOOSE_DATABASES selection mode.
            selectedInstance.setDatabaseSelectionMode(DatabaseType.CHOOSE_DATABASES.getId());
            selectedInstance.setBackupAgentCurrentVersion(managedInstance.getBackupAgentCurrentVersion());
            selectedInstances.add(selectedInstance);
        }
        return selectedInstances;
    }

    public ListModelList<SelectedInstance> getRightListModel() {
        return rightListModel;
    }

    public ListModelList<SelectedInstance> getLeftListModel() {
        return leftListModel;
    }

}
