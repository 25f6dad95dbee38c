/*
 * Builds the read-only summary shown in the restore policy wizard as a list of title rows and
 * label/value rows taken from the wizard's entity. onAfterWire creates the row list, and onShow
 * clears and refills it each time the step is shown, so onAfterWire must run first. Rows are
 * grouped under general, target database, restore options, source and notifications headings.
 * Multi-value fields (notification events, recipients) put their label on the first row only, and
 * the rest go in blank-label rows beneath it.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps;

import com.ixleria.sqlsafe.enumerations.NotifyFrequency;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.ISummaryRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.LabelValueRow;
import com.ixleria.sqlsafe.ui.dialog.wizardUtil.summaryGrid.TitleRow;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.SQLsafeUtility;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.ListModelList;

public class RestorePolicySummaryStepViewModel extends RestorePolicyAbstractBaseStepViewModel
{
	/**
	 * Fixed widths are given to every label/value row, including blank-label continuation rows, so
	 * the two columns line up across the whole grid.
	 */
	public static final String DEFAULT_LABEL_WIDTH = "239px";
	public static final String DEFAULT_VALUE_WIDTH = "555px";
	
	public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySummaryView.zul";
	
	/**
	 * Stays null until onAfterWire runs; the view reads it through the getter.
	 */
	private ListModelList<ISummaryRow> summaryInfoList;

	public ListModelList<ISummaryRow> getSummaryInfoList()
	{
		return summaryInfoList;
	}
	
	@Override
	public void onAfterWire()
	{
		summaryInfoList = new ListModelList<ISummaryRow>();
	}
	
	private void addLabelValueRow(String labelLabelName, String value){
		summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH,DEFAULT_VALUE_WIDTH,ELFunctions.getLabel(labelLabelName),value));
	}
	/**
	 * Adds a continuation row with an empty label, so a value lines up under the previous labelled
	 * row.
	 */
	private void addEmptyLabelRow(String value){
		summaryInfoList.add(new LabelValueRow(DEFAULT_LABEL_WIDTH,DEFAULT_VALUE_WIDTH,"",value));
	}
	
	private void addTitleRow(String labelName){
		summaryInfoList.add(new TitleRow(ELFunctions.getLabel(labelName)));
	}

	@Override
	public String getNextStepZul()
	{
		// null is returned in place of a next step view.
		return null;
	}
	
	@Override
	public String getHelpUrl() {
		return "https://wiki.example/x/K3d2BwI";
	}
	
	@Override
	public String getTips() {
		return ELFunctions.getLabel("Labels.sql-safe.restore-policy.summary.tips");
	}
	
	@Override
	public void onShow(final RestorePolicyModel wizardSaveEntity, boolean wasMovedForward) {
		super.onShow(wizardSaveEntity, wasMovedForward);
		// Clearing first keeps rows from piling up when the step is shown more than once, such as
		// after moving back and forward again.
		summaryInfoList.clear();
		
		addTitleRow("Labels.sql-safe.general");
		addLabelValueRow("Labels.sql-safe.restore-policy.general.name", getEntity().getName());
		addLabelValueRow("Labels.sql-safe.restore-policy.general.desc", getEntity().getDescription());
		// The stored auto-create id is mapped to its ActionOption constant to get the display
		// name.
		addLabelValueRow("Labels.sql-safe.restore-policy.general.action",  RestorePolicyGeneralStepViewModel.ActionOption.getById(getEntity().getAutoCreateBackupJobs()).getActionName());
	
		
		addTitleRow("Labels.sql-safe.restore-policy.source.target-database");
		addLabelValueRow("Labels.sql-safe.restore-policy.target.sql-server", getEntity().getTargetInstanceName());
		
		addLabelValueRow("Labels.sql-safe.restore-policy.source.database", getEntity().getTargetDatabaseName());
		addLabelValueRow("Labels.sql-safe.database-file-location", getEntity().getTarget().getDataFileLocation());
		addLabelValueRow("Labels.sql-safe.log-file-location-colon", getEntity().getTarget().getLogFileLocation());
		addLabelValueRow("Labels.sql-safe.restore-policy.target.database-state", RestorePolicyTargetStepViewModel.DatabaseState.getById(getEntity().getTarget().getDbState()).getLabel());
		addLabelValueRow("Labels.sql-safe.restore-schedule-colon", getEntity().getRestoreSchedule().getSummaryText());
		
		addTitleRow("Labels.sql-safe.restore-policy.target.restore-options");
		// The "yes" text comes from a Messages key and the "no" text from a Labels key; the same
		// pair is used for each option below.
		addLabelValueRow("Labels.sql-safe.restore-logins", getEntity().getTarget().isRestoreDatabaseLogins()?ELFunctions.getLabel("Messages.sql-safe.yes"):ELFunctions.getLabel("Labels.sql-safe.no"));
		addLabelValueRow("Labels.sql-safe.preserve-replication-settings", getEntity().getTarget().isPreserveReplication()?ELFunctions.getLabel("Messages.sql-safe.yes"):ELFunctions.getLabel("Labels.sql-safe.no"));
		addLabelValueRow("Labels.sql-safe.keep-cd",  getEntity().getTarget().isKeepCdc()?ELFunctions.getLabel("Messages.sql-safe.yes"):ELFunctions.getLabel("Labels.sql-safe.no"));
		addLabelValueRow("Labels.sql-safe.continue-after-error",  getEntity().getTarget().isIgnoreChecksumErrors()?ELFunctions.getLabel("Messages.sql-safe.yes"):ELFunctions.getLabel("Labels.sql-safe.no"));
		addLabelValueRow("Labels.sql-safe.disconnect-users", getEntity().getTarget().isDisconnectUsers()?ELFunctions.getLabel("Messages.sql-safe.yes"):ELFunctions.getLabel("Labels.sql-safe.no"));
		
		addTitleRow("Labels.sql-safe.source");
		addLabelValueRow("Labels.sql-safe.restore-policy.target.sql-server", getEntity().getSource().getInstanceName());	
		addLabelValueRow("Labels.sql-safe.restore-policy.source.database", getEntity().getSource().getDatabaseName());
		addLabelValueRow("Labels.sql-safe.location-colon", getEntity().getSource().getLocation());
		// The boolean becomes "true" or "false" and is then capitalized for display, for example
		// "True".
		addLabelValueRow("Labels.sql-safe.backups-encrypted-colon", SQLsafeUtility.capitalizeFirstLetter(String.valueOf(getEntity().getSource().isBackupEncrypted())));
		addLabelValueRow("Labels.sql-safe.access-as-colon", getAccessAs());

		addTitleRow("Labels.sql-safe.notifications");
		// Notifications count as enabled only when the status code list is non-null and non-empty;
		// only then are the frequency, events and recipients listed.
		if (getEntity().getNotifications().getStatusCodes() != null && !getEntity().getNotifications().getStatusCodes().isEmpty()) {
			addLabelValueRow("Labels.sql-safe.notifications-enable-colon",ELFunctions.getLabel("Messages.sql-safe.yes"));
			addLabelValueRow("Labels.sql-safe.frequency-colon", NotifyFrequency.getNotifyFrequency(getEntity().getNotifications().getFrequency()).getName());
			for (Integer eventId : getEntity().getNotifications().getStatusCodes()) {
				// indexOf compares by equals and returns the first match, so the first entry (and
				// any entry equal to it) gets the "Events" label, and the others get blank-label
				// rows.
				if (getEntity().getNotifications().getStatusCodes().indexOf(eventId) == 0) {
					addLabelValueRow("Labels.sql-safe.events-colon", RestorePolicyNotificationsStepViewModel.NotificationEvents.getById(eventId).getLabel());
				} else {
					addEmptyLabelRow(RestorePolicyNotificationsStepViewModel.NotificationEvents.getById(eventId).getLabel());
				}
			}
			// The emails are copied into a list so each one's position can be found with indexOf,
			// using the same first-row labelling as the events.
			List<String> mailList = new ArrayList<String >(getEntity().getNotifications().getEmails());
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
	
	@Override
	public WizardTab getTab() {
		// The tab is created with the localized "Summary" title and position 5.
		return new RestorePolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.summary"), this, 5);
	}
	
	/**
	 * Returns the explicit user name when the source does not use the backup agent account;
	 * otherwise it returns a label naming which agent account applies, chosen by the policy's
	 * action option.
	 */
	private  String getAccessAs() {
		// user name when explicit credentials are used instead of the backup agent account
		if (!getEntity().getSource().isUseBackupAgentAccount()) {
			return getEntity().getSource().getUserName();
		}
		
	    // A policy whose action is SERVER_AGENT is described as using the SQL Server backup agent
	    // account; every other action is described as using the SQL safe backup agent account.
	    if (getEntity().getAutoCreateBackupJobs() == RestorePolicyGeneralStepViewModel.ActionOption.SERVER_AGENT.getId()) {
	    	return ELFunctions.getLabel("Messages.sql-safe.sql-server-backup-agent-account");
        } else {
        	return ELFunctions.getLabel("Messages.sql-safe.sql-safe-backup-agent-account");
        }
	}	
}
