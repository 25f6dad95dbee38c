/*
 * Keeps the recipient list in a ListModelList bound to the dialog, seeded in sorted order from the
 * given set. showEmailRecipientsDialog passes the set and the listener as execution args.
 * afterCompose wires the textbox and builds the model; addEmail and removeEmails edit it. save or
 * closeDialog detaches the window, then calls the listener with the final list or a cancel.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.server.EmailHelper;
import com.ixleria.sqlsafe.server.web.ELFunctions;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Dialog editing the e-mail recipients of a policy's notifications: add an address, remove the selected ones.
 */
public class EmailRecipientsViewModel {

    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/emailRecipientsDialog.zul";
    private static final String EMAILS_ARG = "email-recipients-arg";
    private static final String LISTENER_ARG = "email-recipients-listener-arg";

    @Wire
    Textbox tbNewEmail;

    private EmailRecipientsDialogListener listener;
    private ListModelList<String> recipients;
    private String newEmail;

    public static void showEmailRecipientsDialog(EmailRecipientsDialogListener listener, Set<String> emails) {
        Map<String, Object> args = new HashMap<>();
        args.put(EMAILS_ARG, emails);
        args.put(LISTENER_ARG, listener);
        // The result comes back through the listener, not from this method.
        Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
        window.doModal();
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ExecutionArgParam(EMAILS_ARG) Set<String> emails,
                             @ExecutionArgParam(LISTENER_ARG) EmailRecipientsDialogListener listener) {
        // Wiring by hand is needed because the view model is not a composer; it fills tbNewEmail,
        // which addEmail uses to attach its validation error.
        Selectors.wireComponents(view, this, false);
        this.listener = listener;
        // Copying into a TreeSet drops duplicates and sorts the starting list; a null set gives an
        // empty list.
        recipients = new ListModelList<>(emails == null ? new TreeSet<String>() : new TreeSet<>(emails));
        recipients.setMultiple(true);
    }

    public ListModelList<String> getRecipients() {
        return recipients;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    @Command
    @NotifyChange("newEmail")
    public void addEmail() {
        // A null entry is validated as the empty string.
        String email = newEmail == null ? "" : newEmail.trim();
        if (!EmailHelper.isValidEmailAddress(email)) {
            throw new WrongValueException(tbNewEmail, ELFunctions.getLabel("Labels.sql-safe-backup.wrong-format-emails"));
        }
        if (!recipients.contains(email)) {
            recipients.add(email);
        }
        // Clearing the field, announced by NotifyChange, empties the textbox after each add.
        newEmail = "";
    }

    @Command
    public void removeEmails() {
        // The selection is copied before removal so the set being read is not the one the removal
        // changes.
        recipients.removeAll(new LinkedHashSet<>(recipients.getSelection()));
    }

    @Command
    public void save(@BindingParam("comp") Window window) {
        window.detach();
        // The listener gets a copy in list order: the sorted starting addresses, then the added
        // ones in the order they were added.
        listener.onOk(new LinkedHashSet<>(recipients));
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window window) {
        window.detach();
        listener.onCancel();
    }

    public interface EmailRecipientsDialogListener {
        void onOk(Set<String> emails);

        void onCancel();
    }
}
