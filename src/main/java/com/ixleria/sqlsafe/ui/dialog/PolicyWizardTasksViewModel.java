/*
 * Shows the tasks behind one GUID and lets the user rerun the failed ones. init loads the list
 * once; refresh and rerunFailedTasks reload it and notify the tasks, running, canRerun and
 * errorMessage properties, because loadTasks replaces the model object rather than editing it.
 * running and canRerun are computed from the current list on each read.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.TaskStatus;
import com.ixleria.sqlsafe.enumerations.TaskState;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * The task list that saving or deleting a policy started: each task's state, refreshed while tasks wait or run,
 * and the failed tasks run again on demand.
 */
public class PolicyWizardTasksViewModel {

    private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/policyWizardTasksDialog.zul";
    private static final String TASKS_GUID_ARG = "tasks_guid_arg";

    /**
     * Every service call here is keyed by this GUID.
     */
    private String guid;
    private ListModelList<TaskStatus> tasks = new ListModelList<>();
    private String errorMessage;

    /**
     * Opens the task list of the GUID that a policy save or delete answered, and waits until it is closed.
     */
    public static void showPolicyWizardTasksDialog(String guid) {
        Map<String, Object> args = new HashMap<>();
        args.put(TASKS_GUID_ARG, guid);
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    @Init
    public void init(@ExecutionArgParam(TASKS_GUID_ARG) String guid) {
        this.guid = guid;
        loadTasks();
    }

    @Command
    @NotifyChange({ "tasks", "running", "canRerun", "errorMessage" })
    public void refresh() {
        loadTasks();
    }

    @Command
    @NotifyChange({ "tasks", "running", "canRerun", "errorMessage" })
    public void rerunFailedTasks() {
        List<String> failed = new ArrayList<>();
        for (TaskStatus task : tasks) {
            // States are compared as ids against the TaskState codes.
            if (task.getState() == TaskState.FAILED.getId()) {
                failed.add(task.getTaskGuid());
            }
        }
        try {
            // The failed task GUIDs are sent under the batch GUID, then the list is reloaded to
            // show the new states; if the call fails, the old list stays and only the error
            // message changes.
            ServiceFactoryProducer.getServiceFactory().getPoliciesService().rerunTasks(guid, failed);
            loadTasks();
        } catch (ServiceException e) {
            // The message is the label, a space, then the exception's text.
            errorMessage = ELFunctions.getLabel("Labels.sql-safe.policy-tasks.cant-rerun") + " " + e.getMessage();
        }
    }

    @Command
    public void close(@BindingParam("comp") Window window) {
        window.detach();
    }

    private void loadTasks() {
        try {
            // A successful load also clears any earlier error message.
            tasks = new ListModelList<>(ServiceFactoryProducer.getServiceFactory().getPoliciesService().getTasksStatuses(guid));
            errorMessage = null;
        } catch (ServiceException e) {
            // On failure the list empties, so isRunning and isCanRerun both read false until a
            // load succeeds.
            tasks = new ListModelList<>();
            errorMessage = ELFunctions.getLabel("Labels.sql-safe.policy-tasks.cant-load") + " " + e.getMessage();
        }
    }

    public ListModelList<TaskStatus> getTasks() {
        return tasks;
    }

    /** True while a task waits or runs. */
    public boolean isRunning() {
        for (TaskStatus task : tasks) {
            if (task.getState() == TaskState.WAITING.getId() || task.getState() == TaskState.WORKING.getId()) {
                return true;
            }
        }
        return false;
    }

    /** True when a task failed and nothing runs. */
    public boolean isCanRerun() {
        // Rerun is withheld while anything waits or runs: a failed task next to a working one
        // gives false, and a failed task with no waiting or working one gives true.
        if (isRunning()) {
            return false;
        }
        for (TaskStatus task : tasks) {
            if (task.getState() == TaskState.FAILED.getId()) {
                return true;
            }
        }
        return false;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
