/*
 * Builds the read-only summary page of the backup policy wizard as a flat list of rows that a grid
 * renders. Each time the step is shown, onShow clears the list and walks the policy entity from
 * the base step class section by section: type, general, databases, operations, locations,
 * schedules and notifications. Title and inner-title rows mark sections and the full, differential
 * and log sub-blocks, while label/value rows carry the details. The private helpers resolve label
 * keys and format values, and all of them append to the one shared list, so the order of calls in
 * onShow is the order shown on screen.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import com.ixleria.sqlsafe.data.PolicyLocation;
import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupOptions;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.enumerations.AccountType;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.enumerations.CompressionType;
import com.ixleria.sqlsafe.enumerations.DatabaseType;
import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.enumerations.NotifyFrequency;
import com.ixleria.sqlsafe.enumerations.ThreadCount;
import com.ixleria.sqlsafe.enumerations.TimeUnit;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backup.IfArchiveExistActionType;
import com.ixleria.sqlsafe.ui.dialog.backup.LocationType;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.Action;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.ISummaryRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.InnerTitleRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.LabelValueRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.TitleRow;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.SQLsafeUtility;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.ListModelList;

public class BackupPolicySummaryStepViewModel extends BackupPolicyAbstractBaseStepViewModel {

    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicySummaryView.zul";

    /**
     * Every label/value row, including those with an empty label, gets these two widths so the
     * columns line up across the grid.
     */
    public static final String DEFAULT_LABEL_WIDTH = "200px";
    public static final String DEFAULT_VALUE_WIDTH = "730px";

    private static final String FILE_AUTO_GENERATED_TEMPLATE = "%instance%_%database%_%backuptype%_%timestamp%.safe";

    /**
     * Created once in onAfterWire and then cleared and refilled on each show, so the grid bound
     * through the getter keeps pointing at the same instance.
     */
    private ListModelList<ISummaryRow> summaryInfoList;

    public ListModelList<ISummaryRow> getSummaryInfoList() {
        return summaryInfoList;
    }

    @Override
    public void onAfterWire() {
        summaryInfoList = new ListModelList<>();
    }

    /**
     * Returns null because the summary is the final step and has no next page.
     */
    @Override
    public String getNextStepZul() {
        return null;
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.vendor.example/x/C3d2BwI";
    }

    @Override
    public String getTips() {
        // The tip text comes from a label key, so it follows the current locale.
        return ELFunctions.getLabel("Labels.sql-safe.backup-policy.summary-step-tip");
    }

    @Override
    public void onShow(BackupPolicyModel wizardSaveEntity, boolean wasMovedForward) {

        // The base class is called first so that getEntity and getParentWizardViewModel work in
        // the rest of this method.
        super.onShow(wizardSaveEntity, wasMovedForward);

        // Save is enabled here because the summary is the last step, where every earlier step has
        // already been passed.
        getParentWizardViewModel().getSaveButton().setDisabled(false);

        // Without this clear, going back and forward again would append a second copy of the
        // summary below the first.
        summaryInfoList.clear();

        addTitleRow("Labels.sql-safe.type");

        addLabelValueRow("Labels.sql-safe.type-colon", ELFunctions.getLabel("Labels.sql-safe.backup"));

        // Monitor-only policies report No for automatic job creation and, further down, get no
        // Action row; every other action index reports Yes and shows its action name.
        if (getEntity().getActionTypeIndex() == Action.MONITOR_ONLY.getId()) {
            addLabelValueRow("Labels.sql-safe.automatically-create-jobs", ELFunctions.getLabel("Labels.sql-safe.no"));
        } else {
            addLabelValueRow("Labels.sql-safe.automatically-create-jobs", ELFunctions.getLabel("Messages.sql-safe.yes"));
        }

        addLabelValueRow("Labels.sql-safe-backup.type-file", BackupFileType.getById(getEntity()
                .getBackupFileType()).getFileType());

        addTitleRow("Labels.sql-safe.general");

        addLabelValueRow("Labels.sql-safe.name-colon", getEntity().getName());

        addLabelValueRow("Labels.sql-safe.description-colon", getEntity().getDescription());

        if (getEntity().getActionTypeIndex() != Action.MONITOR_ONLY.getId()) {
            addLabelValueRow("Labels.sql-safe.action-colon", Action.getById(getEntity().getActionTypeIndex())
                    .getActionName());
        }

        addTitleRow("Labels.sql-safe.databases");

        // Each selected instance gets its own inner title. For the three "all" modes, one row
        // names the mode and every database not marked included is listed under Except. For any
        // other mode, each included database gets its own Backup row. Example: all user databases
        // with master and tempdb unchecked gives "Backup: all user databases", then "Except:
        // master" and "Except: tempdb".
        for (SelectedInstance instance : getEntity().getSelectedInstances()) {

            addInnerTitleRow(instance.getInstanceName());

            if (instance.getDatabaseSelectionMode() == DatabaseType.ALL_DATABASES.getId()) {

                addLabelValueRow("Labels.sql-safe.backup", DatabaseType.ALL_DATABASES.getName());

                for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {

                    if (!databaseInfo.isIncluded()) {

                        addLabelValueRow("Labels.sql-safe.except", databaseInfo.getDatabaseName());
                    }
                }

            } else if (instance.getDatabaseSelectionMode() == DatabaseType.ALL_USER_DATABASES.getId()) {

                addLabelValueRow("Labels.sql-safe.backup", DatabaseType.ALL_USER_DATABASES.getName());

                for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {

                    if (!databaseInfo.isIncluded()) {

                        addLabelValueRow("Labels.sql-safe.except", databaseInfo.getDatabaseName());
                    }
                }

            } else if (instance.getDatabaseSelectionMode() == DatabaseType.ALL_SYSTEM_DATABASES.getId()) {

                addLabelValueRow("Labels.sql-safe.backup", DatabaseType.ALL_SYSTEM_DATABASES.getName());

                for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {

                    if (!databaseInfo.isIncluded()) {

                        addLabelValueRow("Labels.sql-safe.except", databaseInfo.getDatabaseName());
                    }
                }

            } else {

                // Specific-selection mode: only databases marked included are shown, one row each,
                // and an instance with none included shows just its title.
                for (FullDatabaseInfo databaseInfo : instance.getSelectedDatabases()) {

                    if (databaseInfo.isIncluded()) {

                        addLabelValueRow("Labels.sql-safe.backup", databaseInfo.getDatabaseName());
                    }
                }
            }
        }

        addTitleRow("Labels.sql-safe.operations");

        // The full, differential and log options are each optional; a null set of options omits
        // that sub-block here and in the locations and schedules sections below, which use the
        // same order.
        if (getEntity().getFullBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe.full"));

            addOperationSummary(getEntity().getFullBackupOptions());
        }

        if (getEntity().getDiffBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe-backup.differential-type"));

            addOperationSummary(getEntity().getDiffBackupOptions());
        }

        if (getEntity().getLogBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe.log"));

            addOperationSummary(getEntity().getLogBackupOptions());

            // The boolean is printed as "True" or "False" by capitalizing the output of
            // String.valueOf, not through the localized yes/no labels.
            addLabelValueRow("Labels.sql-safe.trancate-transaction-log-colon", SQLsafeUtility.capitalizeFirstLetter(String
                    .valueOf(getEntity().getLogBackupOptions().isTransactionLog())));

        }

        addTitleRow("Labels.sql-safe.locations");

        if (getEntity().getFullBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe.full"));

            // The inner title is still added when the location is null, so the sub-block appears
            // with no rows under it.
            if (getEntity().getFullBackupOptions().getLocation() != null) {

                addLocationSummary(getEntity().getFullBackupOptions().getLocation());
            }
        }

        if (getEntity().getDiffBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe-backup.differential-type"));

            if (getEntity().getDiffBackupOptions().getLocation() != null) {

                addLocationSummary(getEntity().getDiffBackupOptions().getLocation());
            }
        }

        if (getEntity().getLogBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe.log"));

            if (getEntity().getLogBackupOptions().getLocation() != null) {

                addLocationSummary(getEntity().getLogBackupOptions().getLocation());
            }
        }

        addTitleRow("Labels.sql-safe.schedules");

        if (getEntity().getFullBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe.full"));

            // The schedule text comes ready-made from the schedule object; this step does not
            // format it.
            addLabelValueRow("Labels.sql-safe.schedule-colon", getEntity().getFullBackupOptions().getSchedule()
                    .getSummaryText());
        }

        if (getEntity().getDiffBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe-backup.differential-type"));

            addLabelValueRow("Labels.sql-safe.schedule-colon", getEntity().getDiffBackupOptions().getSchedule()
                    .getSummaryText());
        }

        if (getEntity().getLogBackupOptions() != null) {

            addInnerTitleRow(ELFunctions.getLabel("Labels.sql-safe.log"));

            addLabelValueRow("Labels.sql-safe.schedule-colon", getEntity().getLogBackupOptions().getSchedule()
                    .getSummaryText());
        }

        addTitleRow("Labels.sql-safe.notifications");

        // Notifications count as enabled only when there is at least one status code; a null or
        // empty list shows just "No" for enabled.
        if (getEntity().getNotifications().getStatusCodes() != null && !getEntity().getNotifications().getStatusCodes()
                .isEmpty()) {

            addLabelValueRow("Labels.sql-safe.notifications-enable-colon", ELFunctions.getLabel("Messages.sql-safe.yes"));

            addLabelValueRow("Labels.sql-safe.frequency-colon", NotifyFrequency.getNotifyFrequency(getEntity().
                    getNotifications().getFrequency()).getName());

            // A code equal to the first entry carries the Events label, and every other one goes
            // in an empty-label row so the codes read as one list under that label.
            for (Integer eventId : getEntity().getNotifications().getStatusCodes()) {

                if (getEntity().getNotifications().getStatusCodes().indexOf(eventId) == 0) {
                    addLabelValueRow("Labels.sql-safe.events-colon", BackupPolicyNotificationsStepViewModel.
                            NotificationEvents.getById(eventId).getLabel());
                } else {
                    addEmptyLabelRow(BackupPolicyNotificationsStepViewModel.NotificationEvents.getById(eventId)
                            .getLabel());
                }
            }

            // The emails are copied into an ArrayList so that indexOf can find the first entry,
            // which gets the Recipients label while the rest get empty-label rows.
            List<String> mailList = new ArrayList<>(getEntity().getNotifications().getEmails());

            for (String email : mailList) {

                if (mailList.indexOf(email) == 0) {
                    addLabelValueRow("Labels.sql-safe.recipients-colon", email);
                } else {
                    addEmptyLabelRow(email);
                }
            }

        } else {
            addLabelValueRow("Labels.sql-safe.notifications-enable-colon", ELFunctions.getLabel("Labels.sql-safe.no"));
        }
    }

    /**
     * Resolves the label key to text and uses the value as given. A call with exactly two strings
     * binds to this overload, not to the varargs one below.
     */
    private void addLabelValueRow(String labelLabelName, String value) {

        summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH, DEFAULT_VALUE_WIDTH,
                ELFunctions.getLabel(labelLabelName), value));
    }

    /**
     * The label key is resolved with arguments filled in, as the stripe rows do with their index.
     */
    private void addLabelValueRow(String labelLabelName, String value, Object... labelArgs) {

        summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH, DEFAULT_VALUE_WIDTH,
                ELFunctions.getLabelWithParams(labelLabelName, labelArgs), value));
    }

    private void addTitleRow(String labelName) {

        summaryInfoList.add(new TitleRow(ELFunctions.getLabel(labelName)));
    }

    /**
     * The argument is used as display text without lookup, so callers pass either an instance name
     * or a label they have already resolved.
     */
    private void addInnerTitleRow(String serverName) {

        summaryInfoList.add(new InnerTitleRow(serverName));
    }

    /**
     * A row whose label is empty, used for extra values under a label shown on the row above.
     */
    private void addEmptyLabelRow(String value) {

        summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH, DEFAULT_VALUE_WIDTH, "", value));
    }

    /**
     * Adds the same option rows for any backup kind. Native backups show compression only as On or
     * Off and show N/A for virtual database and thread count; other types use the labels of the
     * compression and thread-count values.
     */
    private void addOperationSummary(BackupOptions backupOptions) {

        addLabelValueRow("Labels.sql-safe.verify-integrity-of-backup-colon", getYesNoString(backupOptions
                .isVerifyBackup()));

        addLabelValueRow("Labels.sql-safe.compression-colon",
                isNativeBackupType() ? CompressionType.NONE.getId() == backupOptions
                        .getCompressionType() ? ELFunctions.getMessage("Labels.sql-safe-backup.off") : ELFunctions
                        .getMessage("Labels.sql-safe-backup.on")
                        : CompressionType.getById(backupOptions.getCompressionType()).getLabel());

        addLabelValueRow("Labels.sql-safe.encryption-colon", EncryptionType.getById(backupOptions
                .getEncryption()).getLabel());

        addLabelValueRow("Labels.sql-safe.sql-virtual-database-colon",
                isNativeBackupType() ? ELFunctions.getMessage("Labels.sql-safe.n_a") : getYesNoString(
                        backupOptions.isGenerateMaps()));

        // The location-type row is skipped when no location is set, while all the other rows are
        // always added.
        if (backupOptions.getLocation() != null) {

            addLabelValueRow("Labels.sql-safe.location-type-colon",
                    LocationType.getById(backupOptions.getLocation().getType()).getNameForSummaryTab());
        }

        addLabelValueRow("Labels.sql-safe.thread-count-colon", isNativeBackupType() ? ELFunctions.getMessage(
                "Labels.sql-safe.n_a") : ThreadCount.getById(backupOptions.getThreadCount()).getLabel());


        addLabelValueRow("Labels.sql-safe.copy-only-colon", getYesNoString(backupOptions.isCopyOnlyBackup()));

        addLabelValueRow("Labels.sql-safe.read-write-filegroups-colon",
                getYesNoString(backupOptions.isReadWriteFileGroups()));

        addLabelValueRow("Labels.sql-safe.generate-checksum-colon",
                getYesNoString(backupOptions.isGenerateChecksums()));

        addLabelValueRow("Labels.sql-safe.ignore-checksum-errors-colon",
                getYesNoString(backupOptions.isIgnoreChecksumErrors()));
    }

    /**
     * Adds rows for one location. Which rows appear depends on the location type id, and an id
     * that matches none of the branches gets only the access and append/overwrite rows.
     */
    private void addLocationSummary(PolicyLocation location) {

        // Striped locations share the single-location type name on the Type row, and they differ
        // in the detail rows further down.
        if (location.getType() == LocationType.SINGLE.getId() || location.getType() == LocationType.STRIPED.getId()) {

            addLabelValueRow("Labels.sql-safe.type-colon", LocationType.SINGLE.getNameForSummaryTab());
        } else if (location.getType() == LocationType.TAPE.getId()) {

            addLabelValueRow("Labels.sql-safe.type-colon", ELFunctions.getLabel("Labels.sql-safe.tsm"));
        } else if (location.getType() == LocationType.DATA_DOMAIN.getId()) {

            addLabelValueRow("Labels.sql-safe.type-colon", LocationType.DATA_DOMAIN.getLabel());
        }

        // Order of choice: the location's own user name when the agent-account flag is set, then
        // the SQL Server Agent service account for that action, and otherwise the backup agent
        // account.
        String accessFileSystemAs = null;

        if (location.isUseBackupAgentAccount()) {

            accessFileSystemAs = location.getUserName();

        } else if (getEntity().getActionTypeIndex() == Action.SQL_SERVER_AGENT.getId()) {

            accessFileSystemAs = AccountType.SQL_SERVER_AGENT_SERVICE_ACCOUNT.getName();

        } else  {

            accessFileSystemAs = AccountType.SQL_SAFE_BACKUP_AGENT.getName();
        }

        // The two account fallbacks come from enum names, so only a null user name in the first
        // branch can leave this row out.
        if (accessFileSystemAs != null) {
            addLabelValueRow("Labels.sql-safe.access-filesystem-as-colon", accessFileSystemAs);
        }

        addLabelValueRow("Labels.sql-safe.append-or-overwrite-colon", IfArchiveExistActionType
                .getById(location.isOverwriteIfExist()).getLabel());

        // Single and data-domain locations take their archive path from the first entry of the
        // file list, so that list must not be empty.
        if (location.getType() == LocationType.SINGLE.getId() || location.getType() == LocationType.DATA_DOMAIN.getId()) {

            addLabelValueRow("Labels.sql-safe.archive-location-colon", location.getFiles().get(0));

            addLabelValueRow("Labels.sql-safe.retry-network-writes-colon", getRetryNetworkWrites(location));

            if (location.isEnableMirroring()) {

                // Each mirror row is added only when that mirror name is non-null and non-empty,
                // even when mirroring is enabled.
                if (location.getMirror1() != null && !location.getMirror1().isEmpty()) {

                    addLabelValueRow("Labels.sql-safe.mirror-filename-colon", location.getMirror1());
                }

                if (location.getMirror2() != null && !location.getMirror2().isEmpty()) {

                    addLabelValueRow("Labels.sql-safe.mirror-filename-colon", location.getMirror2());
                }
            }

            if (location.getRemoveOldFiles() != null) {

                // The cleanup age is written as the value, a space and the capitalized time-unit
                // name, for example 7 with a days unit gives "7 Days".
                StringBuilder olderThanStr = new StringBuilder();

                olderThanStr.append(location.getRemoveOldFiles().getValue());

                olderThanStr.append(" ");

                olderThanStr.append(SQLsafeUtility.capitalizeFirstLetter(TimeUnit.getTimeUnit(location
                        .getRemoveOldFiles().getTimeFrame()).getName()));

                addLabelValueRow("Labels.sql-safe.remove-files-older-than", olderThanStr.toString());
            }

        } else if (location.getType() == LocationType.STRIPED.getId()) {

            addLabelValueRow("Labels.sql-safe.retry-network-writes-colon", getRetryNetworkWrites(location));

            // Stripe rows start at index 1 and pass that index as the label argument. A file list
            // of size 3 gives two rows, with arguments 1 and 2, and the entry at index 0 is not
            // listed here.
            for (int i = 1; i < location.getFiles().size(); i ++) {

                addLabelValueRow("Labels.sql-safe.stripe-path-colon", location.getFiles().get(i), i);
            }

            if (location.getRemoveOldFiles() != null) {

                StringBuilder olderThanStr = new StringBuilder();

                olderThanStr.append(location.getRemoveOldFiles().getValue());

                olderThanStr.append(" ");

                olderThanStr.append(SQLsafeUtility.capitalizeFirstLetter(TimeUnit.getTimeUnit(location
                        .getRemoveOldFiles().getTimeFrame()).getName()));

                addLabelValueRow("Labels.sql-safe.remove-files-older-than", olderThanStr.toString());
            }

        } else if (location.getType() == LocationType.TAPE.getId()) {

            // The tape branch reads every value from the tape settings object, which this branch
            // requires to be present.
            addLabelValueRow("Messages.sql-safe.high-level-colon", location.getTivoliSettings().getHightLevel());

            if (location.getTivoliSettings().getRemoveOldFiles() != null && location.getTivoliSettings().getLowLevel().
                    equals(FILE_AUTO_GENERATED_TEMPLATE)) {

                addLabelValueRow("Messages.sql-safe.low-level-colon", ELFunctions.getLabel("Labels.sql-safe." +
                        "filename-auto-generated"));

            } else {
                addLabelValueRow("Messages.sql-safe.low-level-colon", location.getTivoliSettings().getLowLevel());
            }

            addLabelValueRow("Messages.sql-safe.client-options-file-location-colon", location.getTivoliSettings()
                    .getConfigurationFile());

            // The management class row is left out when that value is null or empty.
            if (location.getTivoliSettings().getManagementClass() != null && !location.getTivoliSettings()
                    .getManagementClass().isEmpty()) {

                addLabelValueRow("Labels.sql-safe.management-class-colon", location.getTivoliSettings()
                        .getManagementClass());
            }

        } else if (location.getType() == LocationType.AMAZON_S3_CLOUD.getId()) {

            // The cloud branches write a fixed location-type text instead of a label key, and then
            // show the first file entry as the archive location.
            addLabelValueRow("Labels.sql-safe.location-type-colon", "Amazon S3 Cloud");

            addLabelValueRow("Labels.sql-safe.region-semicolon", location.getCloudConfig().getRegion());

            addLabelValueRow("Labels.sql-safe.bucket-name-semicolon", location.getCloudConfig().getBucketName());

            addLabelValueRow("Labels.sql-safe.sub-folder-semicolon", location.getCloudConfig().getSubFolder());

            addLabelValueRow("Labels.sql-safe.archive-location-colon", location.getFiles().get(0));

            addLabelValueRow("Labels.sql-safe.storage-class-semicolon", location.getCloudConfig().getStorageClass());

            // The part size is turned into text with toString, so it must be set.
            addLabelValueRow("Labels.sql-safe.part-size-semicolon", location.getCloudConfig().getFileSize().toString());

        } else if (location.getType() == LocationType.MICROSOFT_AZURE_CLOUD.getId()) {

            addLabelValueRow("Labels.sql-safe.location-type-colon", "Microsoft Azure Cloud");

            addLabelValueRow("Labels.sql-safe.archive-location-colon", location.getFiles().get(0));

            addLabelValueRow("Labels.sql-safe.azure-cont-colon", location.getAzureConfig().getContainerName());

            addLabelValueRow("Labels.sql-safe.azure-stacc-colon", location.getAzureConfig().getAzureAccountName());
        }
    }

    private String getYesNoString(boolean flag) {

        // Yes and No come from different label bundles, Messages and Labels.
        return flag ? ELFunctions.getLabel("Messages.sql-safe.yes") : ELFunctions.getLabel("Labels.sql-safe.no");
    }

    /**
     * Builds one sentence from four localized fragments with the retry interval, the retry seconds
     * and the total retry time placed between them. The total is divided by 60 to express it in
     * minutes, so 300 total seconds appears as 5. When resilience is off, the localized Disabled
     * label is returned instead.
     */
    private String getRetryNetworkWrites(PolicyLocation location) {

        if (location.isEnableResilience()) {

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-1"));
            stringBuilder.append(" ");
            stringBuilder.append(location.getAutoResiliencySettings().getRetryInterval());
            stringBuilder.append(" ");
            stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-2"));
            stringBuilder.append(location.getAutoResiliencySettings().getRetrySeconds());
            stringBuilder.append(" ");
            stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-3"));
            stringBuilder.append(location.getAutoResiliencySettings().getTotalRetrySeconds() / 60);
            stringBuilder.append(" ");
            stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-4"));

            return stringBuilder.toString();

        } else {

            return ELFunctions.getLabel("Labels.sql-safe.disabled");
        }
    }

    @Override
    public WizardTab getTab() {
        // The tab title is the localized Summary label, and the tab is built with this view model
        // and fixed arguments.
        return new BackupPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.summary"), this,
                7, "120px");
    }
}
