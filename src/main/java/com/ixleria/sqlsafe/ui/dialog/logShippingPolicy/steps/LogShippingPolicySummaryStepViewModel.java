/*
 * Builds the read-only summary page of the log shipping policy wizard by turning the policy entity
 * into rows for a grid. The row list is created in onAfterWire and rebuilt from scratch on every
 * onShow, so onAfterWire must run before the first onShow. onShow walks the entity section by
 * section: general settings, primary database, location, each secondary database and
 * notifications. Small helpers turn label keys into localized title, inner title or label/value
 * rows, and three private getters build the composite texts. After the rows are rebuilt, the bound
 * property is announced as changed so the view redraws.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.steps;

import com.ixleria.sqlsafe.data.SecondaryDatabase;
import com.ixleria.sqlsafe.enumerations.CompressionType;
import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.enumerations.NotifyFrequency;
import com.ixleria.sqlsafe.enumerations.TimeMeasurement;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.DatabaseInitializationViewModel;
import com.ixleria.sqlsafe.ui.dialog.SecondaryDatabaseSettingsViewModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.ISummaryRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.InnerTitleRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.LabelValueRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.TitleRow;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.zul.ListModelList;

public class LogShippingPolicySummaryStepViewModel extends LogShippingPolicyAbstractBaseStepViewModel {

	public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicySummaryView.zul";
	/**
	 * Put between the label and the number in each secondary database heading.
	 */
	private static final String HASH = "#";

	/**
	 * Every label/value row uses this width and the value width below, so all summary columns line
	 * up.
	 */
	public static final String DEFAULT_LABEL_WIDTH = "200px";
	public static final String DEFAULT_VALUE_WIDTH = "630px";
	
	/**
	 * The summary rows, in display order, bound to the view through getSummaryInfoList. It is null
	 * until onAfterWire runs.
	 */
	private ListModelList<ISummaryRow> summaryInfoList;
	
	/*  ================================
     *  getters and setters
     *  ================================
     */
    
    public ListModelList<ISummaryRow> getSummaryInfoList() {
		return summaryInfoList;
	}

	/*  ================================
     *  operations over model data
     *  ================================
     */
	
	@Override
	public void onAfterWire() {
		// onShow only clears and refills this list, so it must exist before the step is shown.
		summaryInfoList = new ListModelList<ISummaryRow>();
	}

	/**
	 * Takes a label key, not label text, and looks up the localized text before adding the row.
	 */
	private void addLabelValueRow(String labelLabelName, String value){
		summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH, DEFAULT_VALUE_WIDTH, ELFunctions.getLabel(labelLabelName), value));
	}

	/**
	 * Adds a value under a blank label, used for the second and later items of a multi-value
	 * field.
	 */
	private void addEmptyLabelRow(String value){
		summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH, DEFAULT_VALUE_WIDTH, "", value));
	}

	private void addTitleRow(String labelName){
		summaryInfoList.add(new TitleRow(ELFunctions.getLabel(labelName)));
	}

	/**
	 * Appends the number after a hash, for example key text plus " #2" for the second secondary
	 * database.
	 */
	private void addInnerTitleRow(String labelName, int value){
		summaryInfoList.add(new InnerTitleRow(ELFunctions.getLabel(labelName) + " " + HASH + value));
	}

	@Override
	public String getNextStepZul() {
		// No next page is given, so there is nothing to move forward to from this step.
		return null;
	}

	@Override
	public String getHelpUrl(){
		return "https://wiki.ixleria.com/x/83qFBwI";
	}

	@Override
	public String getTips(){
		return ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.summary.tips");
	}

	@Override
	public void onShow(LogShippingPolicyModel wizardSaveEntity, boolean wasMovedForward) {

		super.onShow(wizardSaveEntity, wasMovedForward);

		// Rows are appended from scratch on each show, so without clearing, going back and
		// returning would repeat every row.
		summaryInfoList.clear();

		addTitleRow("Labels.sql-safe.general");
		addLabelValueRow("Labels.sql-safe.name-colon", getEntity().getName());
		addLabelValueRow("Labels.sql-safe.description-colon", getEntity().getDescription());
		// The stored action index is mapped back to its Action entry to get a readable name.
		addLabelValueRow("Labels.sql-safe.action-colon", LogShippingPolicyGeneralStepViewModel.Action.getById(getEntity().getActionTypeIndex()).getActionName());
		StringBuilder backupThresholdStr = new StringBuilder();
		// Thresholds are shown as value, space and the plural unit label of the stored time frame
		// id, for example 2 followed by the plural label. The plural form is used even when the
		// value is 1.
		backupThresholdStr.append(getEntity().getBackupGracePeriod().getValue());
		backupThresholdStr.append(" ");
		backupThresholdStr.append(TimeMeasurement.getById(getEntity().getBackupGracePeriod().getTimeFrame()).getLabelInPluralForm());
		addLabelValueRow("Labels.sql-safe.backup-threshold-colon", backupThresholdStr.toString());
		StringBuilder restoreThresholdStr = new StringBuilder();
		restoreThresholdStr.append(getEntity().getRestoreGracePeriod().getValue());
		restoreThresholdStr.append(" ");
		restoreThresholdStr.append(TimeMeasurement.getById(getEntity().getRestoreGracePeriod().getTimeFrame()).getLabelInPluralForm());
		addLabelValueRow("Labels.sql-safe.restore-threshold-colon", restoreThresholdStr.toString());

		addTitleRow("Labels.sql-safe.primary-database");
		addLabelValueRow("Labels.sql-safe.sql-server-colon", getEntity().getServerName());
		addLabelValueRow("Labels.sql-safe.database-colon", getEntity().getDatabaseName());
		addLabelValueRow("Labels.sql-safe.backup-schedule-colon", getEntity().getSchedule().getSummaryText());
		addLabelValueRow("Labels.sql-safe.compression-colon", CompressionType.getById(getEntity().getBackupOptions().getCompressionType()).getLabel());
		addLabelValueRow("Labels.sql-safe.encryption-colon", EncryptionType.getById(getEntity().getBackupOptions().getEncryption()).getLabel());
		addLabelValueRow("Labels.sql-safe.threads-colon", String.valueOf(getEntity().getBackupOptions().getThreadCount()));

		addTitleRow("Labels.sql-safe.location");
		addLabelValueRow("Labels.sql-safe.network-path-colon", getEntity().getPolicyLocation().getNetworkPath());
		StringBuilder olderThanStr = new StringBuilder();
		olderThanStr.append(getEntity().getPolicyLocation().getRemoveOldFiles().getValue());
		olderThanStr.append(" ");
		olderThanStr.append(TimeMeasurement.getById(getEntity().getPolicyLocation().getRemoveOldFiles().getTimeFrame()).getLabelInPluralForm());
		addLabelValueRow("Labels.sql-safe.remove-files-older-than", olderThanStr.toString());
		// Resilience and the account text are built by the private helpers below, which keep their
		// branching out of this sequence.
		addLabelValueRow("Labels.sql-safe.retry-network-writes-colon", getRetryNetworkWrites());
		addLabelValueRow("Labels.sql-safe.access-as-colon", getAccessAs());

		addTitleRow("Labels.sql-safe.secondary-with-brackets");
		// Each secondary database adds its own inner title and block of rows, in list order.
		for(SecondaryDatabase secondaryDatabase : getEntity().getSecondaryDatabases()) {
			getEntity().getSecondaryDatabases().indexOf(secondaryDatabase);
			// Numbering is the list position plus one, so the first secondary database is shown as
			// #1.
			addInnerTitleRow("Labels.sql-safe.secondary-database", (getEntity().getSecondaryDatabases().indexOf(secondaryDatabase) + 1));
			addLabelValueRow("Labels.sql-safe.sql-server-colon", secondaryDatabase.getInstanceName());
			addLabelValueRow("Labels.sql-safe.database-colon", secondaryDatabase.getDatabaseName());
			
			// Initialization and file location rows are added only when the parent wizard reports
			// it is not editable.
			if (!getParentWizardViewModel().isEditable()) {				
				addLabelValueRow("Labels.sql-safe.initialization-colon", getSecondaryDbInitialization(secondaryDatabase));
				addLabelValueRow("Labels.sql-safe.data-file-location-colon", secondaryDatabase.getRestoreAlternateDataFileLocation());
				addLabelValueRow("Labels.sql-safe.log-file-location-colon", secondaryDatabase.getRestoreAlternateLogFileLocation());
			}
			
			addLabelValueRow("Labels.sql-safe.database-state-colon", SecondaryDatabaseSettingsViewModel.DatabaseState.getById(secondaryDatabase.getRecoveryMode()).getLabel());
			
			// Disconnect and undo file rows are skipped when the recovery mode equals the
			// NO_ACCESSIBLE state id.
			if (secondaryDatabase.getRecoveryMode() != SecondaryDatabaseSettingsViewModel.DatabaseState.NO_ACCESSIBLE.getId()) {				
				addLabelValueRow("Labels.sql-safe.disconnect-users-colon", ELFunctions.getLabel(secondaryDatabase.isDisconnectUsers() ? "Messages.sql-safe.yes" : "Labels.sql-safe.no"));			
				addLabelValueRow("Labels.sql-safe.undo-file-location-colon", secondaryDatabase.getUndoFileLocation());
			}
		
			addLabelValueRow("Labels.sql-safe.restore-schedule-colon", secondaryDatabase.getSchedule().getSummaryText());

			StringBuilder delayRestores = new StringBuilder();
			delayRestores.append(secondaryDatabase.getDelayRestores().getValue());
			delayRestores.append(" ");
			delayRestores.append(TimeMeasurement.getById(secondaryDatabase.getDelayRestores().getTimeFrame()).getLabelInPluralForm());
			addLabelValueRow("Labels.sql-safe.delay-restores-colon", delayRestores.toString());
			
			// Alternate path and credentials appear only when the secondary does not reuse the
			// backup location.
			if (!secondaryDatabase.isSameLocationAsBackup()) {				
				addLabelValueRow("Messages.sql-safe.alternate-path-colon", secondaryDatabase.getDifferentLocation());				
				addLabelValueRow("Labels.sql-safe.access-as-colon", secondaryDatabase.getUserName());				
			}
		}

		addTitleRow("Labels.sql-safe.notifications");
		// Notifications count as enabled only when at least one status code is set. A null or
		// empty list shows the disabled answer alone and skips frequency, events and recipients.
		if (getEntity().getNotifications().getStatusCodes() != null && !getEntity().getNotifications().getStatusCodes().isEmpty()){
			addLabelValueRow("Labels.sql-safe.notifications-enable-colon", ELFunctions.getLabel("Messages.sql-safe.yes"));
			addLabelValueRow("Labels.sql-safe.frequency-colon", NotifyFrequency.getNotifyFrequency(getEntity().getNotifications().getFrequency()).getName());
			for (Integer eventId : getEntity().getNotifications().getStatusCodes()) {
				// The first event carries the Events label and later ones sit under an empty
				// label, so the events read as one labelled block.
				if(getEntity().getNotifications().getStatusCodes().indexOf(eventId) == 0){
					addLabelValueRow("Labels.sql-safe.events-colon", LogShippingPolicyNotificationsStepViewModel.NotificationEvents.getById(eventId).getLabel());
				} else {
					addEmptyLabelRow(LogShippingPolicyNotificationsStepViewModel.NotificationEvents.getById(eventId).getLabel());
				}
			}
			// The emails are copied into a list so indexOf can find the first recipient, who gets
			// the Recipients label.
			List<String> mailList = new ArrayList<String>(getEntity().getNotifications().getEmails());
			for (String email : mailList) {
				if(mailList.indexOf(email) == 0){
					addLabelValueRow("Labels.sql-safe.recipients-colon", email);
				} else {
					addEmptyLabelRow(email);
				}
			}
		} else {
			addLabelValueRow("Labels.sql-safe.notifications-enable-colon", ELFunctions.getLabel("Labels.sql-safe.no"));
		}
		// Announces that summaryInfoList changed so the bound grid rebuilds from the new rows.
		BindUtils.postNotifyChange(null, null, LogShippingPolicySummaryStepViewModel.this, "summaryInfoList");
	}

	@Override
	public WizardTab getTab() {
		// A new tab object is created on each call, with the localized Summary caption.
		return new LogShippingPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.summary"), this, 6, "130px");
	}

	/**
	 * Gets Retry Network Writes settings to display in summary.
	 * 
	 * @return retry network writes settings
	 */
	private String getRetryNetworkWrites() {
		
		// When resilience is on, the text is four localized fragments joined with the retry
		// interval, the retry seconds and the total retry time. When it is off, the text is simply
		// the disabled label.
		if(getEntity().getPolicyLocation().isEnableResilience()) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-1"));
			stringBuilder.append(" ");
			stringBuilder.append(getEntity().getPolicyLocation().getAutoResiliencySettings().getRetryInterval());
			stringBuilder.append(" ");
			stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-2"));
			stringBuilder.append(getEntity().getPolicyLocation().getAutoResiliencySettings().getRetrySeconds());
			stringBuilder.append(" ");
			stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-3"));
			// Total retry time is shown in minutes, for example 600 total seconds shows as 10.
			stringBuilder.append(getEntity().getPolicyLocation().getAutoResiliencySettings().getTotalRetrySeconds() / 60);
			stringBuilder.append(" ");
			stringBuilder.append(ELFunctions.getLabel("Messages.sql-safe.retry-network-writes-4"));
			return stringBuilder.toString();			
		} else {
			return ELFunctions.getLabel("Labels.sql-safe.disabled");
		}
	}

	/**
	 * Gets Access As settings to display in summary.
	 * 
	 * @return access as
	 */
	private String getAccessAs() {
		
		// Checks run in order. The location's own user name wins first, then the agent account
		// text picked by the action type.
		if(getEntity().getPolicyLocation().isUseBackupAgentAccount()) {
			return getEntity().getPolicyLocation().getUserName();
		}
		
		// Only the SQL Server Agent action gets the SQL Server agent account text. Every other
		// action falls through to the product's own agent account text.
		if(getEntity().getActionTypeIndex() == LogShippingPolicyGeneralStepViewModel.Action.SQL_SERVER_AGENT.getId()) {
			return ELFunctions.getLabel("Messages.sql-safe.sql-server-backup-agent-account");
		}
		
		return ELFunctions.getLabel("Messages.sql-safe.sql-safe-backup-agent-account");
	}

	/**
	 * Get Secondary Database Initialization to display in Summary
	 * @param secondaryDbEntity SecondaryDatabase object
	 * @return initialization text
	 */
	private String getSecondaryDbInitialization(SecondaryDatabase secondaryDbEntity) {
		String initialization = null;
		// A non-recommended type, or any copy-only initialization, shows the type's own
		// placeholder text. Only a recommended type without copy-only uses the dedicated
		// recommended text.
		if(!secondaryDbEntity.getDatabaseInitialization().getInitializationType().equals(DatabaseInitializationViewModel.InitializationType.RECOMMENDED) || secondaryDbEntity.isInitializeDatabaseCopyOnly()){
			initialization = secondaryDbEntity.getDatabaseInitialization().getInitializationType().getPlaceHolder();
		} else {
			initialization = DatabaseInitializationViewModel.InitializationType.getRecommendedWithoutCopyOnly();
		}
		return initialization;
	}
}
