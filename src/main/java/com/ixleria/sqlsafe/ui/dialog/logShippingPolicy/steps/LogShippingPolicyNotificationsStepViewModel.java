/*
 * Drives the notifications step of the log shipping policy wizard, where the user picks which job
 * outcomes trigger email, how often, and to whom. onAfterWire copies the entity's Notifications
 * and restores the checked events, the frequency selection and the recipient text from it. isValid
 * checks the typed addresses and the server's email configuration whenever any event is checked.
 * onBeforeNext then writes the checked event ids and the chosen frequency into the copy and stores
 * it back on the entity. Check state for events is not kept in the view model but in a shared set
 * reached through the enum.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.steps;

import com.ixleria.sqlsafe.data.Notifications;
import com.ixleria.sqlsafe.data.admin.EmailConfig;
import com.ixleria.sqlsafe.enumerations.NotifyFrequency;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.admin.dialogs.EmailNotificationSettingsDialog;
import com.ixleria.sqlsafe.ui.dialog.EmailRecipientsViewModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.SQLsafeUtility;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;

public class LogShippingPolicyNotificationsStepViewModel extends LogShippingPolicyAbstractBaseStepViewModel {

    /**
     * Path of this step's view; getNextStepZul points at the summary view that follows it.
     */
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyNotificationsView.zul";

    @Wire
    Div notificationsShippingPolicyView;

    @Wire
    Textbox tbEmails;

    @Wire
    Button btnConfigEmails;

    /**
     * Kept from afterCompose so onShow can pass it to WebUtil.disableComponentsIfGuest.
     */
    private Binder binder;

    /**
     * Selectable job outcomes, each with a numeric id that is what gets saved in Notifications
     * status codes, plus an icon and a label key resolved on each call.
     */
    public enum NotificationEvents {

        BACKUP_RESTORE_FAILS(3, "bullet-square-red-16x16", "Labels.sql-safe.backup-restore-fails"),
        BACKUP_RESTORE_TOO_OLD_DATA(7, "bullet-square-red-16x16", "Labels.sql-safe.backup-restore-too-old-data"),
        SKIPPED_BACKUP(5, "bullet-square-yellow-16x16", "Labels.sql-safe.skipped-backup"),
        BACKUP_RESTORE_CANCELLED_BY_USER(4, "bullet-square-yellow-16x16", "Labels.sql-safe.backup-restore-cancelled-by-user"),
        LOGS_WITH_WARNINGS(6, "bullet-square-yellow-16x16", "Labels.sql-safe.logs-with-warnings"),
        LOGS_SUCCESSFULLY(2, "bullet-square-green-16x16", "Labels.sql-safe.logs-successfully");

        private int id;
        private String image;
        private String labelKey;

        private NotificationEvents(int id, String image, String labelKey) {
            this.id = id;
            this.image = image;
            this.labelKey = labelKey;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return ELFunctions.getImageURLWithoutSize(image);
        }

        public String getLabel() {
            return ELFunctions.getLabel(labelKey);
        }

        /**
         * Check state is not stored on the constant; it is membership in the set from
         * getCheckedSet, so every holder of that set sees the same state.
         */
        public boolean isChecked() {
            return getCheckedSet().contains(this);
        }

        public void setChecked(boolean checked) {
            if (checked) {
                getCheckedSet().add(this);
            } else {
                getCheckedSet().remove(this);
            }
        }

        /**
         * Fetches the set WebUtil keeps for this enum class; isChecked and setChecked both go
         * through here.
         */
        private static Set<NotificationEvents> getCheckedSet() {
            return WebUtil.getDesktopEnumSet(NotificationEvents.class);
        }

        /**
         * Linear scan over all constants; an id not used by any of them, such as 1, yields null.
         */
        public static NotificationEvents getById(int id) {
            for (NotificationEvents e : NotificationEvents.values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Built in onAfterWire; its single selection is read back in onBeforeNext.
     */
    private ListModelList<NotifyFrequency> notifyFrequencyList;
    private ListModelList<NotificationEvents> notificationEventsListModelList;
    /**
     * Working copy cloned from the entity, so edits reach the entity only when onBeforeNext stores
     * it back.
     */
    private Notifications notifications;
    /**
     * Recipients as one semicolon-separated string, split and checked again in isValid and onTo.
     */
    private String emailsString;

    private EmailRecipientsViewModel.EmailRecipientsDialogListener recipientsDialogListener = new EmailRecipientsViewModel.EmailRecipientsDialogListener() {
        @Override
        public void onOk(Set<String> emailSet) {
            emailsString = SQLsafeUtility.parseSetToSemicolonString(emailSet);
            BindUtils.postNotifyChange(null, null, LogShippingPolicyNotificationsStepViewModel.this, "emailsString");
        }

        @Override
        public void onCancel() {
        }
    };

    public ListModelList<NotifyFrequency> getNotifyFrequencyList() {
        return notifyFrequencyList;
    }

    public ListModelList<NotificationEvents> getNotificationEventsListModelList() {
        return notificationEventsListModelList;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    /**
     * True as soon as any listed event is checked; isValid uses it to decide whether recipients
     * are required.
     */
    public boolean isEnableEmailSettings(){
        for(NotificationEvents events : notificationEventsListModelList){
            if(events.isChecked())
                return true;
        }
        return false;
    }

    public String getEmailsString() {
        return emailsString;
    }

    public void setEmailsString(String emailsString) {
        this.emailsString = emailsString;
    }

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicySummaryView.zul";
    }

    @Override
    public String getHelpUrl() {
        return "https://wiki.vendor.example/x/8XqFBwI";
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.notifications.tips");
    }

    @Override
    public void onAfterWire() {
        // The add order here sets the display order and the order of ids collected in
        // onBeforeNext.
        notificationEventsListModelList = new ListModelList<NotificationEvents>();
        notificationEventsListModelList.add(NotificationEvents.BACKUP_RESTORE_FAILS);
        notificationEventsListModelList.add(NotificationEvents.BACKUP_RESTORE_TOO_OLD_DATA);
        notificationEventsListModelList.add(NotificationEvents.SKIPPED_BACKUP);
        notificationEventsListModelList.add(NotificationEvents.BACKUP_RESTORE_CANCELLED_BY_USER);
        notificationEventsListModelList.add(NotificationEvents.LOGS_WITH_WARNINGS);
        notificationEventsListModelList.add(NotificationEvents.LOGS_SUCCESSFULLY);
        // Clears state left in the shared set before the saved codes are applied below.
        for(NotificationEvents event : notificationEventsListModelList){
            event.setChecked(false);
        }
        notifyFrequencyList = new ListModelList<>(NotifyFrequency.values());
        try {
            // If cloning fails the stack trace is printed and notifications stays null, in which
            // case onBeforeNext saves nothing.
            notifications = getEntity().getNotifications().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        int frequencyIndex = getEntity().getNotifications().getFrequency();
        // A stored frequency of 0 is treated as unset and falls back to EVERY_TIME.
        if(frequencyIndex == 0){
            frequencyIndex = NotifyFrequency.EVERY_TIME.getId();
        }
        notifyFrequencyList.setSelection(Collections.singletonList(NotifyFrequency.getNotifyFrequency(frequencyIndex)));
        // Events and the recipient text are restored only when status codes exist; otherwise all
        // events stay unchecked and emailsString keeps its prior value.
        if(getEntity().getNotifications().getStatusCodes() != null) {
            List<Integer> selectedEventIndexes = getEntity().getNotifications().getStatusCodes();
            for (NotificationEvents event : notificationEventsListModelList) {
                event.setChecked(selectedEventIndexes.contains(event.getId()));
            }
            emailsString = SQLsafeUtility.parseSetToSemicolonString(notifications.getEmails());
        }
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ContextParam(ContextType.BINDER) Binder binder) {
        Selectors.wireComponents(view, this, false);
        this.binder = binder;
    }

    @Override
    public void onShow(LogShippingPolicyModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        WebUtil.disableComponentsIfGuest(notificationsShippingPolicyView, binder);
    }

    @Override
    public boolean isValid() {
        // With no event checked the step is valid at once and recipients are neither checked nor
        // saved.
        if(isEnableEmailSettings()){
            if(emailsString == null || emailsString.isEmpty() ){
                Clients.wrongValue(tbEmails, ELFunctions.getLabel("Labels.sql-safe-backup.at-least-one-email-must-be-specified"));
                return false;
            } else{
                Set<String> emailSet = new HashSet<String>();
                String emails[] = emailsString.split(";");
                for(String e : emails) {
                    e = e.trim();
                    if(!e.isEmpty()) {
                        // The first address failing the pattern marks the textbox and stops; none
                        // of the addresses are saved then.
                        if(!SQLsafeUtility.isMatchingRegex(e, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                            Clients.wrongValue(tbEmails, ELFunctions.getLabel("Labels.sql-safe-backup.wrong-format-emails"));
                            return false;
                        }
                        emailSet.add(e);
                    }
                }
                // Parsed addresses go onto the copy here, before the server's email setup is
                // checked, so they are set even if that check blocks the step.
                notifications.setEmails(emailSet);
                try {
                    EmailConfig emailConfig = ServiceFactoryProducer.getServiceFactory().
                            getAdministrationService().getEmailNotificationProperties();
                    if(emailConfig.isEnableNotifications()){
                        return true;
                    } else{
                        // Clears an earlier mark on the configure button before asking again.
                        Clients.clearWrongValue(btnConfigEmails);
                        // Confirming opens the settings dialog but still keeps the user on this
                        // step; declining marks the button and also blocks.
                        if(WebUtil.showConfirmationBox(Arrays.asList("Labels.sql-safe.not-configured-notifications-warning-1",
                                "Labels.sql-safe.not-configured-notifications-warning-2"), "Labels.sql-safe.notifications")){
                            configureEmails();
                            return false;
                        } else {
                            Clients.wrongValue(btnConfigEmails, ELFunctions.getLabel("Labels.sql-safe.notifications-cannot-be-enabled"));
                            return false;
                        }
                    }
                } catch (ServiceException e) {
                    // If the configuration cannot be loaded, an error is shown and the step is
                    // still allowed to pass.
                    WebUtil.showErrorBox(e, "Errors.failed-to-load-email-configuration");
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public void onBeforeNotifyStepChanged() {
        super.onBeforeNotifyStepChanged();
        // Shows the wizard's save button whenever this step is about to change.
        getParentWizardViewModel().getSaveButton().setVisible(true);
    }

    /**
     * Empty body; the command exists so its NotifyChange makes the view re-read
     * enableEmailSettings after a checkbox changes.
     */
    @Command
    @NotifyChange("enableEmailSettings")
    public void enableEmailSettings(){}

    @Command
    public void onTo(){
        // Builds the preset for the recipients dialog; blank entries and entries failing the
        // pattern are dropped without any message.
        Set<String> emailSet = new HashSet<>();
        if(emailsString != null && !emailsString.isEmpty() ){
            String emails[] = emailsString.split(";");
            for(String e : emails) {
                e = e.trim();
                if(!e.isEmpty()){
                    if(SQLsafeUtility.isMatchingRegex(e, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                        emailSet.add(e);
                    }
                }
            }
        }
        EmailRecipientsViewModel.showEmailRecipientsDialog(recipientsDialogListener, emailSet);
    }

    @Command
    public void configureEmails(){
        EmailNotificationSettingsDialog dialog = new EmailNotificationSettingsDialog();
        dialog.showDialogbox();
    }

    @Override
    public void onBeforeNext(LogShippingPolicyModel wizardSaveEntity) {
        // Skipped when cloning failed in onAfterWire, leaving the entity's notifications
        // unchanged.
        if(notifications != null) {
            // Ids follow the list order: with BACKUP_RESTORE_FAILS and LOGS_SUCCESSFULLY checked,
            // the codes become [3, 2].
            List<Integer> selectedEvents = new ArrayList<>();
            for(NotificationEvents events : notificationEventsListModelList){
                if(events.isChecked()){
                    selectedEvents.add(events.getId());
                }
            }
            notifications.setStatusCodes(selectedEvents);
            notifications.setFrequency(Utils.getSingleSelectedItem(notifyFrequencyList).getId());
            // Stores the edited copy on the entity as its notifications.
            getEntity().setNotifications(notifications);
        }
    }

    @Override
    public WizardTab getTab() {
        return new LogShippingPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.notifications"), this, 5, "165px");
    }
}
