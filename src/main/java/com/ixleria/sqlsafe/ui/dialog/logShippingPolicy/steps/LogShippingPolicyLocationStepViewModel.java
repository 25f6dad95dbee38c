/*
 * Drives the location step of the log shipping policy wizard: the user picks a primary UNC network
 * path, up to two mirror paths, the age after which old files and mirror copies are removed, and
 * network resiliency options, all stored on the entity's policy location. Combobox getters fetch
 * remote directory listings from the administration service and record whether each path was
 * found. isValid later reads those flags, checks the paths against a UNC pattern, and probes
 * access to the primary path through the file system service, opening the credentials dialog when
 * access is refused. Spinner constraints and clamping keep ages within 30–9999 for minutes and
 * 1–9999 otherwise, and onBeforeNext copies the selections back to the entity.
 */
package com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.steps;

import com.ixleria.sqlsafe.data.AutoResiliencySettings;
import com.ixleria.sqlsafe.data.PolicyLocationCredentials;
import com.ixleria.sqlsafe.data.TestAccessToFilesRequest;
import com.ixleria.sqlsafe.data.TestAccessToFilesResult;
import com.ixleria.sqlsafe.enumerations.AccountType;
import com.ixleria.sqlsafe.enumerations.FileAccessStatus;
import com.ixleria.sqlsafe.enumerations.TimeMeasurement;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.NetworkResiliencySettingsViewModel;
import com.ixleria.sqlsafe.ui.dialog.PolicyLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.SimpleSpinnerConstraint;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

public class LogShippingPolicyLocationStepViewModel extends LogShippingPolicyAbstractBaseStepViewModel {
	public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicyLocationView.zul";
	/**
	 * Matches a UNC path: two backslashes and a host of letters, digits, underscore, hyphen,
	 * whitespace, dot or dollar, then one or more backslash-separated segments of the same
	 * characters. For example \\srv\logs and \\srv\share$\sub match, while \\srv alone or C:\logs
	 * do not.
	 */
	private static final String REMOTE_LOCATION_PATH_REGEX = "^(\\\\\\\\[A-Za-z_\\-\\s0-9\\.\\$]+)(\\\\[A-Za-z_\\-\\$\\s0-9\\.]+)+$";
	/**
	 * Lowest age allowed when the unit is minutes; also the starting value of both age spinners.
	 */
	private static final int DEFAULT_MIN_MINUTE_VALUE = 30;
	/**
	 * Lowest age for every unit other than minutes.
	 */
	private static final int DEFAULT_MIN_VALUE = 1;
    private static final int DEFAULT_MAX_VALUE = 9999;
    /**
     * Four characters is exactly enough for the shared maximum of 9999.
     */
    private static final int DEFAULT_MAX_LENGTH = 4;
    //TODO change hard coded file name
    private static final String ENDING = "\\hardcodedFileName.txt";
    protected static final Logger logger = Logger.getLogger(LogShippingPolicyLocationStepViewModel.class);

	/**
	 * Wired by id from the view in afterCompose; the spinners and comboboxes are read and set
	 * directly by the methods below, not only through bindings.
	 */
	@Wire
	Div locationLogShippingPolicyView;
	@Wire
	Spinner ageMirrorSpinner;
	@Wire
	Spinner ageFilesSpinner;
	@Wire
	Combobox cbNetworkPath;
	@Wire
	Textbox tbAccount;
	@Wire
	Combobox cbMirror1;
	@Wire
	Combobox cbMirror2;

	/**
	 * Kept from afterCompose so onShow can pass it to the guest-disabling helper.
	 */
	private Binder binder;

	private ListModelList<TimeMeasurement> timeMeasurementListModelList;
	private ListModelList<TimeMeasurement> mirrorTimeMeasurementListModelList;
	private boolean enableNetworkResiliency = false;
	private SimpleSpinnerConstraint minuteConstraint;
	private SimpleSpinnerConstraint defaultConstraint;
	private ListModelList<String> mirror1ListModelList = new ListModelList<String>();
	private ListModelList<String> mirror2ListModelList = new ListModelList<String>();
	private ListModelList<String> pathListModelList = new ListModelList<String>();
	private String pathString;
	/**
	 * Set only by the combobox getters after a listing attempt. The network flag starts false, so
	 * a new primary path must list successfully before isValid passes. The mirror flags start
	 * true, so mirrors left empty do not block validation.
	 */
	private boolean validNetWorkPath;
	private boolean validMirror1Path = true;
	private boolean validMirror2Path = true;

	public boolean isEnableNetworkResiliency() {
		return enableNetworkResiliency;
	}

	public void setEnableNetworkResiliency(final boolean enableNetworkResiliency) {
		this.enableNetworkResiliency = enableNetworkResiliency;
	}

	public ListModelList<TimeMeasurement> getTimeMeasurementListModelList() {
		return timeMeasurementListModelList;
	}

	public ListModelList<TimeMeasurement> getMirrorTimeMeasurementListModelList() {
		return mirrorTimeMeasurementListModelList;
	}

	/**
	 * Shows the stored user name only when the policy is flagged to use it, which the credentials
	 * dialog listener sets for a Windows account. Otherwise it shows the service account implied
	 * by the action type: the SQL Server Agent account for that action and the backup agent
	 * account for any other.
	 */
	public String getAccount() {
		if (getEntity().getPolicyLocation().isUseBackupAgentAccount()) {
			return getEntity().getPolicyLocation().getUserName();
		} else {
			if (getEntity().getActionTypeIndex() == LogShippingPolicyGeneralStepViewModel.Action.SQL_SERVER_AGENT.getId()) {
				return AccountType.SQL_SERVER_AGENT_SERVICE_ACCOUNT.getName();
			} else {
				return AccountType.SQL_SAFE_BACKUP_AGENT.getName();
			}
		}
	}
	
	public boolean isEditMode() {
        return getParentWizardViewModel().isEditable();
    }

	/**
	 * Re-evaluated by the binder when pathString changes. It re-reads the combobox text, and when
	 * that is a UNC path it replaces the suggestions with the remote directory list, then puts the
	 * typed text back into the combobox. A service failure marks the path invalid. A value that
	 * fails the pattern leaves both the flag and the list as they were; isValid reports it through
	 * its own pattern check.
	 */
	@DependsOn("pathString")
	public ListModelList<String> getPathListModelList() {

        // In edit mode the list and the flag are left untouched, and isValid skips the primary
        // path checks as well.
        if (!isEditMode()) {
            pathString= cbNetworkPath.getValue();
            if (pathString != null && !pathString.isEmpty() && pathString.matches(REMOTE_LOCATION_PATH_REGEX)) {
                try {
                    validNetWorkPath = true;
                    List<String> pathList = Utils.getPathsFromTreeNode(ServiceFactoryProducer.getServiceFactory().getAdministrationService()
                            .getRemoteDirectoryList(cbNetworkPath.getValue()));
                    pathListModelList.clear();
                    pathListModelList.addAll(pathList);
                    cbNetworkPath.setValue(pathString);
                } catch (ServiceException e) {
                    validNetWorkPath = false;
                }
            }
        }
		return pathListModelList;
	}

	/**
	 * Same listing logic for the first mirror, but driven by the entity value rather than the
	 * combobox text; failures are logged and mark mirror 1 invalid.
	 */
	@DependsOn("entity.policyLocation.mirror1")
	public ListModelList<String> getMirror1ListModelList() {
		String mirror1 = getEntity().getPolicyLocation().getMirror1();
		if (mirror1 != null && !mirror1.trim().isEmpty() && mirror1.matches(REMOTE_LOCATION_PATH_REGEX)) {
			try {
				validMirror1Path = true;
				List<String> pathList = Utils.getPathsFromTreeNode(ServiceFactoryProducer.getServiceFactory().getAdministrationService()
						.getRemoteDirectoryList(mirror1));
				mirror1ListModelList.clear();
				mirror1ListModelList.addAll(pathList);
				cbMirror1.setValue(mirror1);
			} catch (ServiceException e) {
				validMirror1Path = false;
				logger.error(e);
			}
		}
		return mirror1ListModelList;
	}
	
	/**
	 * Same as the first mirror, except that failures are not logged.
	 */
	@DependsOn("entity.policyLocation.mirror2")
	public ListModelList<String> getMirror2ListModelList() {
		String mirror2 = getEntity().getPolicyLocation().getMirror2();
		if (mirror2 != null && !mirror2.trim().isEmpty() && mirror2.matches(REMOTE_LOCATION_PATH_REGEX)) {
			try {
				validMirror2Path = true;
				List<String> pathList = Utils.getPathsFromTreeNode(ServiceFactoryProducer.getServiceFactory().getAdministrationService()
						.getRemoteDirectoryList(mirror2));
				mirror2ListModelList.clear();
				mirror2ListModelList.addAll(pathList);
				cbMirror2.setValue(mirror2);
			} catch (ServiceException e) {
				validMirror2Path = false;
			}
		}
		return mirror2ListModelList;
	}

	public String getPathString() {
		return pathString;
	}

	public void setPathString(String pathString) {
		this.pathString = pathString;
	}

	@Override
	public String getNextStepZul() {
		return "~./sqlsafe/parts/dialogs/logShippingPolicy/steps/logShippingPolicySecondaryView.zul";
	}

	@Override
	public String getHelpUrl() {
		return "https://docs.example/x/7XqFBwI";
	}

	@Override
	public String getTips() {
		return ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.location.tips");
	}

	@Override
	public void onAfterWire() {
		enableNetworkResiliency = getEntity().getPolicyLocation().isEnableResilience();

		timeMeasurementListModelList = new ListModelList<>();
		timeMeasurementListModelList.addAll(Arrays.asList(TimeMeasurement.HOUR, TimeMeasurement.MINUTE, TimeMeasurement.DAY));
		timeMeasurementListModelList.setSelection(Arrays.asList(TimeMeasurement.getById(getEntity().getPolicyLocation().getRemoveOldFiles().getTimeFrame())));

		mirrorTimeMeasurementListModelList = new ListModelList<>();
		mirrorTimeMeasurementListModelList.addAll(Arrays.asList(TimeMeasurement.HOUR, TimeMeasurement.MINUTE, TimeMeasurement.DAY));
		mirrorTimeMeasurementListModelList.setSelection(Arrays
				.asList(TimeMeasurement.getById(getEntity().getPolicyLocation().getRemoveOldMirror().getTimeFrame())));

		minuteConstraint = new SimpleSpinnerConstraint();
		minuteConstraint.setMax(DEFAULT_MAX_VALUE);
		minuteConstraint.setMin(DEFAULT_MIN_MINUTE_VALUE);

		defaultConstraint = new SimpleSpinnerConstraint();
		defaultConstraint.setMax(DEFAULT_MAX_VALUE);
		defaultConstraint.setMin(DEFAULT_MIN_VALUE);

		// With both spinners at 30, the clamping inside the checks leaves the entity values
		// unchanged, because 30 is not below the minute minimum of 30 nor below 1 for the other
		// units.
		ageFilesSpinner.setValue(DEFAULT_MIN_MINUTE_VALUE);
		ageMirrorSpinner.setValue(DEFAULT_MIN_MINUTE_VALUE);

		checkFilesAgeSpinnerConstraint();
		checkMirrorAgeSpinnerConstraint();
		// In edit mode the path comes from the entity; the combobox getter never overwrites it
		// there.
		if (isEditMode()) {
		    pathString=getEntity().getPolicyLocation().getNetworkPath();
		}
	}

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) final Binder binder) {
		Selectors.wireComponents(view, this, false);
		this.binder = binder;
	}

	@Override
	public boolean isValid() {
		if (!isEditMode()) {
            // Primary path checks apply only outside edit mode: empty first, then the pattern,
            // then the found flag from the last listing. On success the typed value is saved to
            // the entity, which the access test below then reads.
            if (cbNetworkPath.getValue() == null || cbNetworkPath.getValue().trim().isEmpty()) {
                Clients.wrongValue(cbNetworkPath, ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.location.error"));
                return false;
            }
            Clients.clearWrongValue(cbNetworkPath);
            if (!cbNetworkPath.getValue().matches(REMOTE_LOCATION_PATH_REGEX)) {
                Clients.wrongValue(cbNetworkPath, ELFunctions.getLabel("Labels.sql-safe.log-shipping-policy.location.regex-error"));
                return false;
            }
            if (!validNetWorkPath) {
                Clients.wrongValue(cbNetworkPath, ELFunctions.getMessage("Messages.sql-safe.network-path-cannot-be-found"));
                return false;
            }
            getEntity().getPolicyLocation().setNetworkPath(cbNetworkPath.getValue());
        }
		// Probes one file under the primary path on the policy's server, using the stored
		// credentials; only the first status of the first result is read.
		TestAccessToFilesRequest request = new TestAccessToFilesRequest();
		request.setUser(getEntity().getPolicyLocation().getUserName());
		request.setPassword(getEntity().getPolicyLocation().getPassword());
		//TODO change hard coded file name
		request.setFilePathList(Arrays.asList(getEntity().getPolicyLocation().getNetworkPath() + ENDING));
		request.setInstanceIdList(Arrays.asList((long)getEntity().getServerId()));
		try { 
		List<TestAccessToFilesResult> result = ServiceFactoryProducer.getServiceFactory().getFileSystemService().testAccessToFiles(request);
		int resultId = result.get(0).getFileStatusList().get(0).getResultId();
		// Refused access opens the credentials dialog and fails this attempt, so validation must
		// run again after an account is chosen. Success falls through to the mirror checks, and
		// any other status marks the account box.
		if(resultId == FileAccessStatus.UNAUTHORIZED_ACCESS.getId()) {
		    chooseAccount();
		    return false;
		}else if(resultId == FileAccessStatus.SUCCESS.getId()) {
		}else {
		    Clients.wrongValue(tbAccount, ELFunctions.getLabel("Labels.sql-safe.could-not-connect-to-path-with-credentials"));
            return false;
		}
		}catch(ServiceException e) {
		    WebUtil.showErrorBox(e, "Messages.sql-safe.error-message.failed-to-verify-access-to-files");
		}
		// With mirroring on, at least one mirror must be non-blank. Each mirror that is given must
		// match the UNC pattern, must have listed successfully, and must differ from the primary
		// path, ignoring case.
		if (getEntity().getPolicyLocation().isEnableMirroring()) {
			if ((getEntity().getPolicyLocation().getMirror1() == null
					|| getEntity().getPolicyLocation().getMirror1().trim().isEmpty()) && (getEntity()
					.getPolicyLocation().getMirror2() == null || getEntity().getPolicyLocation().getMirror2().trim().isEmpty())) {
				Clients.wrongValue(cbMirror1, ELFunctions.getLabel("Labels.sql-safe.mirror-file-name-has-not-been-specified"));
				return false;
			}

			if (getEntity().getPolicyLocation().getMirror1() != null
					&& !getEntity().getPolicyLocation().getMirror1().trim().isEmpty()) {
				if (!getEntity().getPolicyLocation().getMirror1().matches(REMOTE_LOCATION_PATH_REGEX)) {
					Clients.wrongValue(cbMirror1, ELFunctions.getLabel("Labels.sql-safe.mirror-location-must-be-a-unc-path"));
					return false;
				}
				if (!validMirror1Path) {
					Clients.wrongValue(cbMirror1, ELFunctions.getLabel("Messages.sql-safe.network-path-cannot-be-found"));
					return false;
				}

				if (getEntity().getPolicyLocation().getMirror1().toLowerCase()
						.equals(getEntity().getPolicyLocation().getNetworkPath().toLowerCase())) {
					Clients.wrongValue(cbMirror1,
							ELFunctions.getLabel("Labels.sql-safe.mirror-location-can-not-be-equal-primary-location"));
					return false;
				}

			}

			if (getEntity().getPolicyLocation().getMirror2() != null
					&& !getEntity().getPolicyLocation().getMirror2().trim().isEmpty()) {
				if (!getEntity().getPolicyLocation().getMirror2().matches(REMOTE_LOCATION_PATH_REGEX)) {
					Clients.wrongValue(cbMirror2, ELFunctions.getLabel("Labels.sql-safe.mirror-location-must-be-a-unc-path"));
					return false;
				}
				if (!validMirror2Path) {
					Clients.wrongValue(cbMirror2, ELFunctions.getLabel("Messages.sql-safe.network-path-cannot-be-found"));
					return false;
				}

				if (getEntity().getPolicyLocation().getMirror2().toLowerCase()
						.equals(getEntity().getPolicyLocation().getNetworkPath().toLowerCase())) {
					Clients.wrongValue(cbMirror2,
							ELFunctions.getLabel("Labels.sql-safe.mirror-location-can-not-be-equal-primary-location"));
					return false;
				}

				// Mirror 2 must also differ from a non-blank mirror 1, ignoring case, so
				// \\SRV\Copy and \\srv\copy count as the same path.
				if (getEntity().getPolicyLocation().getMirror1() != null && !getEntity().getPolicyLocation().getMirror1().trim().isEmpty()
						&& getEntity().getPolicyLocation().getMirror2().toLowerCase()
						.equals(getEntity().getPolicyLocation().getMirror1().toLowerCase())) {
					Clients.wrongValue(cbMirror2,
							ELFunctions.getLabel("Labels.sql-safe.both-mirror-cannot-refer-to-same-path"));
					return false;
				}

			}
		}
		return true;
	}

	@Override
	public void onBeforeNext(LogShippingPolicyModel wizardSaveEntity) {
		super.onBeforeNext(wizardSaveEntity);
		validateFilesAgeSpinner();
		validateMirrorAgeSpinner();
		getEntity().getPolicyLocation().setEnableResilience(enableNetworkResiliency);
		getEntity().getPolicyLocation().getRemoveOldFiles().setTimeFrame(Utils.getSingleSelectedItem(timeMeasurementListModelList).getId());
		getEntity().getPolicyLocation().getRemoveOldMirror().setTimeFrame(Utils.getSingleSelectedItem(mirrorTimeMeasurementListModelList).getId());
		if (enableNetworkResiliency && (getEntity().getPolicyLocation().getAutoResiliencySettings() == null)) {
			getEntity().getPolicyLocation().setAutoResiliencySettings(AutoResiliencySettings.createDefault());
		}
	}

	@Override
	public void onShow(LogShippingPolicyModel wizardSaveEntity, boolean wasMovedForward) {
		super.onShow(wizardSaveEntity, wasMovedForward);
		BindUtils.postNotifyChange(null, null, this, "account");
		WebUtil.disableComponentsIfGuest(locationLogShippingPolicyView, binder);
	}


	/**
	 * Copies the dialog's choice onto the policy location. The flag is true only for a Windows
	 * account, which makes getAccount show the user name, and the notify refreshes the account
	 * label.
	 */
	private PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener policyLocationCredentialsDialogListener =
			new PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener() {
				@Override
				public void onOk(PolicyLocationCredentials policyLocationCredentials) {
					getEntity().getPolicyLocation().setUseBackupAgentAccount(
							AccountType.WINDOWS_ACCOUNT.equals(policyLocationCredentials.getAccountType()));
					getEntity().getPolicyLocation().setUserName(policyLocationCredentials.getUserName());
					getEntity().getPolicyLocation().setPassword(policyLocationCredentials.getPassword());
					BindUtils.postNotifyChange(null, null, LogShippingPolicyLocationStepViewModel.this, "account");
				}

				// Cancelling keeps the current credentials.
				@Override
				public void onCancel() {

				}
			};

	/**
	 * Also called from isValid when the access test reports unauthorized access.
	 */
	@Command
	public void chooseAccount() {
		PolicyLocationCredentialsViewModel
				.showPolicyLocationCredentialsDialog(getEntity().getPolicyLocation(), getEntity().getActionTypeIndex(),
						policyLocationCredentialsDialogListener);
	}

	/**
	 * Stores the settings chosen in the dialog; cancelling keeps the existing settings, which may
	 * still be null.
	 */
	private NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener networkResiliencySettingsDialogListener =
			new NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener() {
				@Override
				public void onOk(AutoResiliencySettings autoResiliencySettings) {
					getEntity().getPolicyLocation().setAutoResiliencySettings(autoResiliencySettings);
				}

				@Override
				public void onCancel() {

				}
			};

	@Command
	public void configureResiliencySettings() {
		NetworkResiliencySettingsViewModel
				.showNetworkResiliencySettingsDialog(networkResiliencySettingsDialogListener,getEntity().getPolicyLocation().getAutoResiliencySettings());
	}

	@Command
	public void selectPrimaryLocation() {

	}

	@Command
	public void selectFirstMirrorPath() {

	}

	@Command
	public void selectSecondMirrorPath() {

	}

	@Command
	public void checkFilesAgeSpinnerConstraint() {
		validateFilesAgeSpinner();
		if (Utils.getSingleSelectedItem(timeMeasurementListModelList).equals(TimeMeasurement.MINUTE)) {
			ageFilesSpinner.setConstraint(minuteConstraint);
		} else {
			ageFilesSpinner.setConstraint(defaultConstraint);
		}
		ageFilesSpinner.setMaxlength(DEFAULT_MAX_LENGTH);
		ageFilesSpinner.invalidate();
	}
	
	@Command
	public void checkMirrorAgeSpinnerConstraint() {
		validateMirrorAgeSpinner();
		if (Utils.getSingleSelectedItem(mirrorTimeMeasurementListModelList).equals(TimeMeasurement.MINUTE)) {
			ageMirrorSpinner.setConstraint(minuteConstraint);
		} else {
			ageMirrorSpinner.setConstraint(defaultConstraint);
		}
		ageMirrorSpinner.setMaxlength(DEFAULT_MAX_LENGTH);
		ageMirrorSpinner.invalidate();
	}

	/**
	 * Reads the spinner's current value but writes only to the entity's removal setting, and only
	 * when that value is out of range; an in-range value leaves the stored age unchanged. In
	 * minutes, null or 12 becomes 30 and 12000 becomes 9999; in other units, null or 0 becomes 1.
	 * The notify lets bound components pick up the new value.
	 */
	public void validateFilesAgeSpinner() {
		if (Utils.getSingleSelectedItem(timeMeasurementListModelList).equals(TimeMeasurement.MINUTE)) {
			if (ageFilesSpinner.getValue() == null || ageFilesSpinner.getValue() < DEFAULT_MIN_MINUTE_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldFiles().setValue(DEFAULT_MIN_MINUTE_VALUE);
			} else if (ageFilesSpinner.getValue() > DEFAULT_MAX_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldFiles().setValue(DEFAULT_MAX_VALUE);
			}
		} else {
			if (ageFilesSpinner.getValue() == null || ageFilesSpinner.getValue() < DEFAULT_MIN_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldFiles().setValue(DEFAULT_MIN_VALUE);
			} else if (ageFilesSpinner.getValue() > DEFAULT_MAX_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldFiles().setValue(DEFAULT_MAX_VALUE);
			}
		}
		BindUtils.postNotifyChange(null, null, getEntity().getPolicyLocation().getRemoveOldFiles(), "value");
	}
	
	/**
	 * Same clamping as the files check, applied to the mirror removal setting using the mirror
	 * spinner and its selected unit.
	 */
	public void validateMirrorAgeSpinner() {
		if (Utils.getSingleSelectedItem(mirrorTimeMeasurementListModelList).equals(TimeMeasurement.MINUTE)) {
			if (ageMirrorSpinner.getValue() == null || ageMirrorSpinner.getValue() < DEFAULT_MIN_MINUTE_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldMirror().setValue(DEFAULT_MIN_MINUTE_VALUE);
			} else if (ageMirrorSpinner.getValue() > DEFAULT_MAX_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldMirror().setValue(DEFAULT_MAX_VALUE);
			}
		} else {
			if (ageMirrorSpinner.getValue() == null || ageMirrorSpinner.getValue() < DEFAULT_MIN_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldMirror().setValue(DEFAULT_MIN_VALUE);
			} else if (ageMirrorSpinner.getValue() > DEFAULT_MAX_VALUE) {
				getEntity().getPolicyLocation().getRemoveOldMirror().setValue(DEFAULT_MAX_VALUE);
			}
		}
		BindUtils.postNotifyChange(null, null, getEntity().getPolicyLocation().getRemoveOldMirror(), "value");

	}


	@Override
	public WizardTab getTab() {
		return new LogShippingPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.location"), this, 3,
				"125px");
	}
}
