/*
 * ZK MVVM view model for the modal dialog that confirms deleting a policy. show builds the window
 * from the page and passes the listener and policy as execution arguments. afterCompose receives
 * them, builds the message with the policy name, and sets the delete-jobs choice on by default.
 * yes reports true together with the current choice. no reports false for both. Both then detach
 * the window, so the caller learns the answer only through DialogListener and not from show.
 */
package com.ixleria.sqlsafe.ui.policies;

import com.ixleria.sqlsafe.data.policies.Policy;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Window;

public class DeletePolicyConfirmationViewModel {

    private static final String ZUL_URL = "~./sqlsafe/parts/policies/deletePolicyConfirmation.zul";

    private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
    private static final String POLICY_ARG = "policy_arg";

    private String titleMessage;
    private String messageGrid;
    private static String policyName;
    private String messageCheckbox;
    private boolean deleteJobs;
    /**
     * Taken from the policy in afterCompose and read by the page through isJobExist.
     */
    private boolean jobExist;

    private DialogListener listener;

    public DeletePolicyConfirmationViewModel() {
        titleMessage = ELFunctions.getLabel("Labels.sql-safe.policies.delete-policy-confirmation");
        messageCheckbox = ELFunctions.getLabel("Labels.sql-safe.policies.delete-policy-jobs");
    }

    /**
     * Receives the dialog's answer: whether to delete the policy, and whether its jobs go with it.
     */
    public interface DialogListener {

        void setDeletePolicy(boolean isDeletePolicy, boolean deleteJobs);
    }

    public static void show(DialogListener listener, Policy policy) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put(DIALOG_LISTENER_ARG, listener);
        args.put(POLICY_ARG, policy);
        // With a null parent the window is created at top level. doModal then shows it as a modal
        // dialog, and show returns without waiting for an answer.
        final Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(
            @ContextParam(ContextType.VIEW) Component view,
            @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener,
            @ExecutionArgParam(POLICY_ARG) Policy policy) {

        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // The policy argument must be non-null here, because its name and job flag are read
        // straight away.
        policyName = policy.getPolicyName();
        messageGrid = ELFunctions.getLabelWithParams("Labels.sql-safe.policies.confirm-delete-policy",policyName);
        // The default is true, so pressing yes without changing the choice asks for the jobs to be
        // deleted too.
        deleteJobs = true;
        jobExist = policy.isJobExist();
    }

    @Command
    public void deleteJobs(@BindingParam("deleteJobs") boolean deleteJobs) {
        this.deleteJobs = deleteJobs;
    }

    @Command
    public void yes(@BindingParam("comp") Window window) {
        // The listener is called before detach, so it runs while the dialog is still attached.
        listener.setDeletePolicy(true,deleteJobs);
        window.detach();
    }

    @Command
    public void no(@BindingParam("comp") Window window) {
        // A "no" answer also reports false for deleting jobs, whatever the stored choice is.
        listener.setDeletePolicy(false,false);
        window.detach();
    }


    public String getTitleMessage() {
        return titleMessage;
    }

    public void setTitleMessage(String titleMessage) {
        this.titleMessage = titleMessage;
    }

    public String getMessageGrid() {
        return messageGrid;
    }

    public void setMessageGrid(String messageGrid) {
        this.messageGrid = messageGrid;
    }

    public String getMessageCheckbox() {
        return messageCheckbox;
    }

    public void setMessageCheckbox(String messageCheckbox) {
        this.messageCheckbox = messageCheckbox;
    }

    public boolean isJobExist() {
        return jobExist;
    }

    public void setJobExist(boolean jobExist) {
        this.jobExist = jobExist;
    }

    public boolean isDeleteJobs() {
        return deleteJobs;
    }

    public void setDeleteJobs(boolean deleteJobs) {
        this.deleteJobs = deleteJobs;
    }
}
