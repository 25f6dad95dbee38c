/*
 * Drives the notifications step of the backup policy wizard, where the user picks which backup
 * outcomes send email, how often, and to which addresses. onAfterWire loads a clone of the
 * entity's Notifications, or a new one set to every-time frequency, and restores the event
 * checkboxes, the frequency selection and the recipient text from it. Checkbox state is not held
 * in the NotificationEvents constants but in the set returned by WebUtil.getDesktopEnumSet, which
 * the enum reads and writes. When any event is checked, isValid parses the addresses into the
 * Notifications copy and checks the server's email configuration. onBeforeNext then writes the
 * checked ids and the frequency back to the entity.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import com.ixleria.sqlsafe.data.Notifications;
import com.ixleria.sqlsafe.data.admin.EmailConfig;
import com.ixleria.sqlsafe.enumerations.NotifyFrequency;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.admin.dialogs.EmailNotificationSettingsDialog;
import com.ixleria.sqlsafe.ui.dialog.EmailRecipientsViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyWizardTab;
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

public class BackupPolicyNotificationsStepViewModel extends BackupPolicyAbstractBaseStepViewModel {

    /**
     * ZUL page for this step; the schedules step returns this path from its getNextStepZul.
     */
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyNotificationsView.zul";
    /**
     * Root of the step's view, passed to disableComponentsIfGuest in onShow.
     */
    @Wire
    Div notificationsBackupPolicyView;
    /**
     * Target of the missing-address and bad-format messages raised in isValid.
     */
    @Wire
    Textbox tbEmails;

    /**
     * Target of the message shown when the user declines to configure server email in isValid.
     */
    @Wire
    Button btnConfigEmails;
    /**
     * Set in afterCompose and used by onShow to disable controls for guests.
     */
    private Binder binder;

    /**
     * Frequency choices; onBeforeNext stores the id of its single selected item.
     */
    private ListModelList<NotifyFrequency> notifyFrequencyList;

    /**
     * All NotificationEvents constants in declaration order, rebuilt on each onAfterWire call.
     */
    private ListModelList<NotificationEvents> notificationEventsListModelList;

    public ListModelList<NotifyFrequency> getNotifyFrequencyList() {
        return notifyFrequencyList;
    }

    public ListModelList<NotificationEvents> getNotificationEventsListModelList() {
        return notificationEventsListModelList;
    }

    /**
     * Each constant pairs a status code id, stored in Notifications.statusCodes, with an icon and
     * a label key. The ids do not follow declaration order (BACKUP_FAILS is 3, BACKUP_SUCCEED is
     * 2), so saved codes must be mapped through getId and getById, never through ordinal.
     */
    public enum NotificationEvents {
        BACKUP_FAILS(3, "bullet-square-red-16x16", "Labels.sql-safe-backup.email-notifications-backup-fails"),
        BACKUP_FAILS_TO_START(7, "bullet-square-red-16x16", "Labels.sql-safe.backup-policy.notifications-step-backup-fails-as-scheduled"),
        SKIPPED_BACKUP(5, "bullet-square-yellow-16x16", "Labels.sql-safe-backup.email-notifications-backup-skipped"),
        BACKUP_CANCELLED_BY_USER(4, "bullet-square-yellow-16x16", "Labels.sql-safe-backup.email-notifications-backup-cancelled-by-user"),
        LOGS_WITH_WARNINGS(6, "bullet-square-yellow-16x16", "Labels.sql-safe-backup.email-notifications-backup-completes-with-warnings"),
        BACKUP_SUCCEED(2, "bullet-square-green-16x16", "Labels.sql-safe-backup.email-notifications-backup-succeeds");

        private static final String RED_SQUARE = "bullet-square-red-16x16";
        private static final String YELLOW_SQUARE = "bullet-square-yellow-16x16";
        private static final String GREEN_SQUARE = "bullet-square-green-16x16";

        private int id;
        private String image;
        private String labelKey;

        NotificationEvents(int id, String image, String labelKey) {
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
         * Enum constants are shared across the whole application, so per-user checkbox state is
         * looked up in the set from getCheckedSet instead of being kept in a field.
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

        private static Set<NotificationEvents> getCheckedSet() {
            return WebUtil.getDesktopEnumSet(NotificationEvents.class);
        }

        /**
         * Scans all six constants and returns null for an id that matches none, such as 0 or 1.
         */
        public static NotificationEvents getById(int id) {
            for (NotificationEvents e : values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }

    @Override
    public WizardTab getTab() {
        return new BackupPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.notifications"), this, 6, "160px");
    }

    private Notifications notifications;

    public Notifications getNotifications() {
        return notifications;
    }

    @Command
    @NotifyChange("enableEmailSettings")
    public void enableEmailSettings() {
    }

    /**
     * Returns true at the first checked event and false when none are checked. Both email checks
     * in isValid depend on this result.
     */
    public boolean isEnableEmailSettings() {
        for (NotificationEvents events : notificationEventsListModelList) {
            if (events.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recipient list as semicolon-separated text. onTo and isValid parse it; onAfterWire and the
     * recipients dialog listener replace it.
     */
    private String emailsString;

    public String getEmailsString() {
        return emailsString;
    }

    public void setEmailsString(String emailsString) {
        this.emailsString = emailsString;
    }

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicySummaryView.zul";
    }

    @Command
    public void onTo() {
        Set<String> emailSet = new HashSet<String>();
        if (emailsString != null && !emailsString.isEmpty()) {
            String[] emails = emailsString.split(";");
            for (String e : emails) {
                e = e.trim();
                if (!e.isEmpty()) {
                    String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                    if (SQLsafeUtility.isMatchingRegex(e, emailRegex)) {
                        emailSet.add(e);
                    }
                }
            }
        }

        EmailRecipientsViewModel.showEmailRecipientsDialog(recipientsDialogListener, emailSet);
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.vendor.example/x/CXd2BwI";
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.backup-policy.notifications-step-tip");
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
        // initialize components
        Selectors.wireComponents(view, this, false);

        this.binder = binder;
    }

    @Override
    public void onAfterWire() {
        notificationEventsListModelList = new ListModelList<>();
        notificationEventsListModelList.addAll(Arrays.asList(NotificationEvents.values()));

        // Clears any checked state left in the shared set before the saved status codes are
        // applied.
        for (NotificationEvents event : notificationEventsListModelList) {
            event.setChecked(false);
        }

        notifyFrequencyList = new ListModelList<>(NotifyFrequency.values());

        // A missing Notifications gets a new one with EVERY_TIME frequency. An existing one is
        // cloned, so edits reach the entity only when onBeforeNext sets the copy.
        if (getEntity().getNotifications() == null) {
            notifications = new Notifications();
            notifications.setFrequency(NotifyFrequency.EVERY_TIME.getId());
        } else {
            try {
                notifications = getEntity().getNotifications().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // A stored frequency of 0 is treated as unset and shown as EVERY_TIME.
        int frequencyIndex = notifications.getFrequency();
        if (frequencyIndex == 0) {
            frequencyIndex = NotifyFrequency.EVERY_TIME.getId();
        }
        notifyFrequencyList.setSelection(Collections.singletonList(NotifyFrequency.getNotifyFrequency(frequencyIndex)));

        // Each event is checked exactly when its id is among the saved codes; for example, codes
        // [3, 6] check BACKUP_FAILS and LOGS_WITH_WARNINGS. The email text is restored only when
        // status codes are present.
        if (notifications.getStatusCodes() != null) {
            List<Integer> selectedEventIndexes = notifications.getStatusCodes();
            for (NotificationEvents event : notificationEventsListModelList) {
                event.setChecked(selectedEventIndexes.contains(event.getId()));
            }

            emailsString = SQLsafeUtility.parseSetToSemicolonString(notifications.getEmails());
        }
    }

    @Override
    public void onShow(BackupPolicyModel wizardSaveEntity, boolean wasMovedForwardy) {
        super.onShow(wizardSaveEntity, wasMovedForwardy);

        WebUtil.disableComponentsIfGuest(notificationsBackupPolicyView, binder);
    }

    /**
     * With no checked event, the step is valid without looking at the email fields. Otherwise the
     * text must hold at least one entry, and every non-blank entry must match the pattern, or
     * validation stops at the first failure with a message on tbEmails. The accepted addresses are
     * stored as a set, so duplicates collapse.
     */
    @Override
    public boolean isValid() {
        if (isEnableEmailSettings()) {
            if (emailsString == null || emailsString.isEmpty()) {
                Clients.wrongValue(tbEmails, ELFunctions.getLabel("Labels.sql-safe-backup.at-least-one-email-must-be-specified"));
                return false;
            } else {
                Set<String> emailSet = new HashSet<String>();
                String[] emails = emailsString.split(";");

                for (String e : emails) {
                    e = e.trim();
                    if (!e.isEmpty()) {
                        String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                        if (!SQLsafeUtility.isMatchingRegex(e, emailRegex)) {
                            Clients.wrongValue(tbEmails, ELFunctions.getLabel("Labels.sql-safe-backup.wrong-format-emails"));
                            return false;
                        }

                        emailSet.add(e);
                    }
                }

                notifications.setEmails(emailSet);
            }

            // If the server has email notifications turned off, any earlier message on the button
            // is cleared and the user is asked to configure them. Either answer returns false, so
            // the user must press Next again once settings are saved.
            try {
                EmailConfig emailConfig = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getEmailNotificationProperties();
                if (!emailConfig.isEnableNotifications()) {
                    Clients.clearWrongValue(btnConfigEmails);
                    if (WebUtil.showConfirmationBox(
                            Arrays.asList("Labels.sql-safe.not-configured-notifications-warning-1", "Labels.sql-safe.not-configured-notifications-warning-2"),
                            "Labels.sql-safe.notifications")) {
                        configureEmails();
                        return false;
                    } else {
                        Clients.wrongValue(btnConfigEmails, ELFunctions.getLabel("Labels.sql-safe.notifications-cannot-be-enabled"));
                        return false;
                    }
                }
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Errors.failed-to-load-email-configuration");
            }
        }

        return true;
    }

    @Command
    public void configureEmails() {
        EmailNotificationSettingsDialog dialog = new EmailNotificationSettingsDialog();
        dialog.showDialogbox();
    }


    @Override
    public void onBeforeNext(BackupPolicyModel wizardSaveEntity) {
        // Ids are collected in list order, so checking BACKUP_FAILS and BACKUP_SUCCEED stores [3,
        // 2]. The whole copy, including the emails set by isValid, then replaces the entity's
        // Notifications.
        if (notifications != null) {
            List<Integer> selectedEvents = new ArrayList<Integer>();
            for (NotificationEvents events : notificationEventsListModelList) {
                if (events.isChecked()) {
                    selectedEvents.add(events.getId());
                }
            }
            notifications.setStatusCodes(selectedEvents);
            notifications.setFrequency(Utils.getSingleSelectedItem(notifyFrequencyList).getId());
            getEntity().setNotifications(notifications);
        }
    }

    /**
     * On OK, replaces the recipient text with the chosen set joined by semicolons and posts a
     * change so the bound view refreshes. Cancel leaves the text as it was.
     */
    private EmailRecipientsViewModel.EmailRecipientsDialogListener recipientsDialogListener =
            new EmailRecipientsViewModel.EmailRecipientsDialogListener() {
                @Override
                public void onOk(Set<String> emailSet) {
                    emailsString = SQLsafeUtility.parseSetToSemicolonString(emailSet);
                    BindUtils.postNotifyChange(null, null, BackupPolicyNotificationsStepViewModel.this, "emailsString");
                }

                @Override
                public void onCancel() {
                }
            };
}
