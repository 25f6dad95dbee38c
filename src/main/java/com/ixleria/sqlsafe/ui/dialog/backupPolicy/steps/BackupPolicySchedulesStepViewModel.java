/*
 * Drives the schedules step of the backup policy wizard. It shows one section for each of the
 * full, differential and log backup options present on the wizard entity. Each section reports
 * schedule edits through its own listener, which writes the new Schedule into the matching options
 * object. onShow posts change notices for the three visibility properties so the sections follow
 * options added or removed in earlier steps. isValid checks each present schedule, and moving back
 * can re-enable the locations step.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import com.ixleria.sqlsafe.data.Schedule;
import com.ixleria.sqlsafe.data.ScheduleOccurrence;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupOptions;
import com.ixleria.sqlsafe.enumerations.OccurType;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.Action;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.schedule.ScheduleViewModel;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.WebUtil;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;

public class BackupPolicySchedulesStepViewModel extends BackupPolicyAbstractBaseStepViewModel {

    public final static String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicySchedulesView.zul";
    @Wire
    private Div schedulesBackupPolicyView;

    @Override
    public WizardTab getTab() {
        return new BackupPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.schedules"), this, 5, "130px");
    }

    /**
     * Returns null when full backup options are absent, so a hidden section gets no schedule. The
     * two getters below follow the same rule for log and differential options.
     */
    public Schedule getFullBackupSchedule() {
        if (getEntity().getFullBackupOptions() == null) {
            return null;
        }
        return getEntity().getFullBackupOptions().getSchedule();
    }

    public Schedule getLogBackupSchedule() {
        if (getEntity().getLogBackupOptions() == null) {
            return null;
        }
        return getEntity().getLogBackupOptions().getSchedule();
    }

    public Schedule getDiffBackupSchedule() {
        if (getEntity().getDiffBackupOptions() == null) {
            return null;
        }
        return getEntity().getDiffBackupOptions().getSchedule();
    }

    private Binder binder;
    /**
     * Ignores the change when the full section is hidden or its options are null; otherwise it
     * replaces the schedule on the entity's full backup options. The log and differential
     * listeners work the same way for their own options.
     */
    private ScheduleViewModel.Listener fullBackupScheduleListener = new ScheduleViewModel.Listener() {
        @Override
        public void onChange(Schedule schedule) {
            if(isShowFullBackupSection() && getEntity().getFullBackupOptions() != null){
                getEntity().getFullBackupOptions().setSchedule(schedule);
            }
        }
    };

    public ScheduleViewModel.Listener getFullBackupScheduleListener() {
        return fullBackupScheduleListener;
    }

    private ScheduleViewModel.Listener logBackupScheduleListener = new ScheduleViewModel.Listener() {
        @Override
        public void onChange(Schedule schedule) {
            if(isShowLogBackupSection() && getEntity().getLogBackupOptions() != null){
                getEntity().getLogBackupOptions().setSchedule(schedule);
            }
        }
    };

    public ScheduleViewModel.Listener getLogBackupScheduleListener() {
        return logBackupScheduleListener;
    }

    private ScheduleViewModel.Listener diffBackupScheduleListener = new ScheduleViewModel.Listener() {
        @Override
        public void onChange(Schedule schedule) {
            if(isShowDifferentialBackupSection() && getEntity().getDiffBackupOptions() != null){
                getEntity().getDiffBackupOptions().setSchedule(schedule);
            }
        }
    };

    public ScheduleViewModel.Listener getDiffBackupScheduleListener() {
        return diffBackupScheduleListener;
    }

    /**
     * The section is shown exactly when the wizard entity has full backup options; the next two
     * methods apply this to differential and log options.
     */
    public boolean isShowFullBackupSection() {
        BackupOptions backupOptions = getParentWizardViewModel().getWizardEntity().getFullBackupOptions();
        return backupOptions != null;
    }

    public boolean isShowDifferentialBackupSection() {
        BackupOptions backupOptions = getParentWizardViewModel().getWizardEntity().getDiffBackupOptions();
        return backupOptions != null;
    }

    public boolean isShowLogBackupSection() {
        BackupOptions backupOptions = getParentWizardViewModel().getWizardEntity().getLogBackupOptions();
        return backupOptions != null;
    }

    @Override
    public String getNextStepZul() {
        return BackupPolicyNotificationsStepViewModel.ZUL_URL;
    }

    /**
     * Rejects only a weekly occurrence with no selected day: it shows an alert and returns false.
     * A null occurrence or any other occurrence type passes. For a weekly occurrence, the
     * selected-days collection is read directly, so it must not be null.
     */
    public boolean isValidScheduleOccurrenceOrTooltip(ScheduleOccurrence scheduleOccurrence) {
        if (scheduleOccurrence != null && OccurType.WEEKLY.getId() == scheduleOccurrence.getOccurrenceType() && scheduleOccurrence.getSelectedDaysOfWeek().size() == 0) {
            WebUtil.showAlertBoxWithOutIcon("Labels.sql-safe.select-at-least-one-day", "Labels.sql-safe.error");
            return false;
        }

        return true;
    }

    /**
     * Absent options count as valid. Present options must carry a schedule, because its occurrence
     * is read without a null check; the diff and log checks below follow the same rule.
     */
    private boolean isFullValid() {
        BackupOptions fullBackupOptions = getParentWizardViewModel().getWizardEntity().getFullBackupOptions();
        if (fullBackupOptions != null) {
            ScheduleOccurrence fullBackupScheduleOccurrence = fullBackupOptions.getSchedule().getScheduleOccurrence();
            return isValidScheduleOccurrenceOrTooltip(fullBackupScheduleOccurrence);
        }
        return true;
    }

    private boolean isDiffValid() {
        BackupOptions diffBackupOptions = getParentWizardViewModel().getWizardEntity().getDiffBackupOptions();
        if (diffBackupOptions != null) {
            ScheduleOccurrence diffBackupScheduleOccur = diffBackupOptions.getSchedule().getScheduleOccurrence();
            return isValidScheduleOccurrenceOrTooltip(diffBackupScheduleOccur);
        }
        return true;
    }

    private boolean isLogValid() {
        BackupOptions logBackupOptions = getParentWizardViewModel().getWizardEntity().getLogBackupOptions();
        if (logBackupOptions != null) {
            ScheduleOccurrence logBackupScheduleOccur = logBackupOptions.getSchedule().getScheduleOccurrence();
            return isValidScheduleOccurrenceOrTooltip(logBackupScheduleOccur);
        }
        return true;
    }

    @Override
    public boolean isValid() {
        // Checks full, then differential, then log, and stops at the first invalid schedule, so at
        // most one alert appears per attempt.
        return isFullValid() && isDiffValid() && isLogValid();
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.vendor.example/x/Bnd2BwI";
    }

    /**
     * Always reports this step as not the first one.
     */
    @Override
    public boolean isFirst() {
        return false;
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.backup-policy.schedules-step-tip");
    }

    @Override
    public void onBeforePrev(BackupPolicyModel wizardSaveEntity) {
        enableLocationsStepIfNotMonitorOnly(wizardSaveEntity);
    }

    /**
     * Moving back re-enables the locations step, by passing false to disableStepByZul, unless the
     * action is monitor only or the parent wizard is editable.
     */
    private void enableLocationsStepIfNotMonitorOnly(BackupPolicyModel wizardSaveEntity) {
        if (wizardSaveEntity.getActionTypeIndex() != Action.MONITOR_ONLY.getId() && !getParentWizardViewModel().isEditable()) {
            getParentWizardViewModel().disableStepByZul("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul", false);
        }
    }

    /**
     * Wires the section container and keeps the binder for the guest check in onShow.
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
        // initialize components
        Selectors.wireComponents(view, this, false);

        this.binder = binder;
    }

    @Override
    public void onShow(BackupPolicyModel wizardSaveEntity, boolean wasMovedForwardy) {
        // These notices make the binder re-read the three isShow methods, since earlier steps may
        // have changed which backup options exist.
        BindUtils.postNotifyChange(null, null, this, "showFullBackupSection");
        BindUtils.postNotifyChange(null, null, this, "showDifferentialBackupSection");
        BindUtils.postNotifyChange(null, null, this, "showLogBackupSection");
        WebUtil.disableComponentsIfGuest(schedulesBackupPolicyView, binder);
    }

}
