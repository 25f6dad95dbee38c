/*
 * Shows a modal dialog that lists the backup-type policies and reports either the chosen policy's
 * identity or a cancel to a DialogListener. show() passes the listener and the database info to
 * the zul as creation args, and afterCompose reads them back through the same keys. afterCompose
 * then builds the title from the database name and fills the policies model, keeping only policies
 * whose type id matches BACKUP. save and closeDialog both detach the window before calling the
 * listener.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.data.policies.Policy;
import com.ixleria.sqlsafe.enumerations.PolicyType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

/**
 * Modal dialog picking the backup policy a database is to be added to; the caller reads the answer through its
 * DialogListener once the dialog is closed.
 */
public class SelectBackupPolicyViewModel {

    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/selectBackupPolicyDialog.zul";
    private static final String LISTENER_ARG = "select-backup-policy-listener-arg";
    private static final String DATABASE_ARG = "select-backup-policy-database-arg";

    /**
     * Filled by Selectors.wireComponents in afterCompose, and used only as the component that
     * shows the validation message in save.
     */
    @Wire
    Listbox policiesListbox;

    private DialogListener listener;
    /**
     * Stays empty if the policies service fails; its selection is what save reads.
     */
    private ListModelList<Policy> policies = new ListModelList<>();
    private String title;

    public static void show(DialogListener listener, FullDatabaseInfo databaseInfo) {
        Map<String, Object> args = new HashMap<>();
        args.put(LISTENER_ARG, listener);
        args.put(DATABASE_ARG, databaseInfo);
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        // doModal blocks the rest of the page until save or closeDialog detaches the window.
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(LISTENER_ARG) DialogListener listener,
                             @ExecutionArgParam(DATABASE_ARG) FullDatabaseInfo databaseInfo) {
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // databaseInfo is dereferenced here, so show() must be given a non-null one.
        title = ELFunctions.getLabelWithParams("Labels.sql-safe.select-backup-policy-d.title", databaseInfo.getDatabaseName());
        try {
            for (Policy policy : ServiceFactoryProducer.getServiceFactory().getPoliciesService().getAllPolicies(new HashMap<String, Object>())) {
                // getPolicy() must hold the numeric type id as text, because only ServiceException
                // is caught below.
                if (Integer.parseInt(policy.getPolicy()) == PolicyType.BACKUP.getId()) {
                    policies.add(policy);
                }
            }
        } catch (ServiceException e) {
            // The exception can only come from the getAllPolicies call, so the dialog still opens,
            // with an empty list.
            WebUtil.showErrorBox(e, "Labels.sql-safe.policies.cant-get");
        }
    }

    public ListModelList<Policy> getPolicies() {
        return policies;
    }

    public String getTitle() {
        return title;
    }

    @Command
    public void save(@BindingParam("comp") Window window) {
        // WrongValueException aborts the command and marks the listbox, so the window stays open
        // and the listener is not called.
        if (policies.getSelection().isEmpty()) {
            throw new WrongValueException(policiesListbox, ELFunctions.getLabel("Labels.sql-safe.select-backup-policy-d.select-one"));
        }
        window.detach();
        // Runs after detach, so the listener acts with the dialog already closed; if several rows
        // are selected, only the first one the selection's iterator returns is passed on.
        listener.initializePolicyId(policies.getSelection().iterator().next().getPolicyIdentity());
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window window) {
        window.detach();
        // The cancel path also detaches first, so the listener receives exactly one of its two
        // callbacks per dialog.
        listener.cancelAddToBackupPolicy();
    }

    public interface DialogListener {
        void initializePolicyId(Long policyIdentity);

        void cancelAddToBackupPolicy();
    }
}
