/*
 * Drives the options step of the backup policy wizard, with one parallel set of state for each of
 * the three backup kinds (full, differential, log). Each set holds a BackupOptions object, a
 * checked flag, a native-mode compression flag, single-selection list models for compression,
 * encryption and thread count, and flags for password visibility and for disabling "generate
 * maps". onAfterWire loads the options from the wizard entity or builds defaults. onShow re-syncs
 * the selections with each kind's location type and with native backup mode, and ZK commands react
 * to later edits. isValid checks the choices before leaving the step, and onBeforeNext copies the
 * selections back into the options and stores them on the entity. afterCompose must run before
 * isValid, because the password textboxes it reads are wired there.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import com.google.common.collect.Lists;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupOptions;
import com.ixleria.sqlsafe.enumerations.BackupType;
import com.ixleria.sqlsafe.enumerations.CompressionType;
import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.enumerations.ThreadCount;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backup.LocationType;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.Action;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Collections;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;

public class BackupPolicyOptionsStepViewModel extends BackupPolicyAbstractBaseStepViewModel {
	/**
	 * Classpath-relative ZUL path (ZK's "~./" prefix) for this step's page.
	 */
	public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyOptionsView.zul";

	private static final String BASE_SQL_SERVER_2014_VERSION = "12.00.2000";

	/**
	 * Accepted password lengths are inclusive on both ends, as checked in isValidOptionsPassword:
	 * 7 characters is rejected, 8 and 24 pass, and 25 is rejected.
	 */
	private static final int MIN_LENGTH_PASSWORD = 8;
	private static final int MAX_LENGTH_PASSWORD = 24;

	/**
	 * The same locations page that enableLocationsStepIfNotMonitorOnly passes to disableStepByZul.
	 */
	@Override
	public String getNextStepZul() {
		return "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul";
	}

	/**
	 * Root of this step's view, wired in afterCompose and handed to
	 * WebUtil.disableComponentsIfGuest on every onShow.
	 */
	@Wire
	public Div optionsBackupPolicyView;

	/**
	 * Captured in afterCompose; onShow needs it for the guest-disable call, so it is null until
	 * the view has been composed.
	 */
	private Binder binder;

	/**
	 * The options object for each kind, bound directly by the page. It is null only until
	 * onAfterWire or a checked-setter fills it, or after onBeforeNext clears an unchecked kind.
	 */
	private BackupOptions fullBackupOptions;
	private BackupOptions diffBackupOptions;
	private BackupOptions logBackupOptions;

	/**
	 * The user's choice of which kinds the policy runs. These flags gate validation and decide
	 * whether onBeforeNext keeps or drops each options object.
	 */
	private boolean fullBackupChecked;
	private boolean diffBackupChecked;
	private boolean logBackupChecked;

	/**
	 * The compression checkbox shown in native mode. It is read only in the native branch of
	 * onBeforeNext, where it chooses ISPEED or NONE.
	 */
	private boolean fullBackupUseCompression = false;
	private boolean diffBackupUseCompression = false;
	private boolean logBackupUseCompression = false;

	/**
	 * Each kind has its own model, so selecting in one combobox does not change another;
	 * onBeforeNext reads one selected item from each.
	 */
	private ListModelList<CompressionType> fullCompressionTypesModel = new ListModelList<>(CompressionType.values());
	private ListModelList<CompressionType> diffCompressionTypesModel = new ListModelList<>(CompressionType.values());
	private ListModelList<CompressionType> logCompressionTypesModel = new ListModelList<>(CompressionType.values());

	private ListModelList<EncryptionType> fullEncryptionTypesModel = new ListModelList<>(EncryptionType.values());
	private ListModelList<EncryptionType> diffEncryptionTypesModel = new ListModelList<>(EncryptionType.values());
	private ListModelList<EncryptionType> logEncryptionTypesModel = new ListModelList<>(EncryptionType.values());

	/**
	 * True only outside native mode when AES_128 or AES_256 is selected for that kind; it decides
	 * whether isValid checks that kind's password fields.
	 */
	private boolean fullEncryptionPasswordVisible;
	private boolean diffEncryptionPasswordVisible;
	private boolean logEncryptionPasswordVisible;

	/**
	 * When true, the kind's "generate maps" control is disabled. Tape locations, native mode and
	 * read-write filegroups set it.
	 */
	private boolean fullGenerateMapsDisabled;
	private boolean diffGenerateMapsDisabled;
	private boolean logGenerateMapsDisabled;

	/**
	 * Password and confirmation boxes, wired by id in afterCompose; isValidOptionsPassword reads
	 * them and marks them with error hints.
	 */
	@Wire
	Textbox tbFullOptionsPassword;

	@Wire
	Textbox tbFullOptionsConfirmPassword;

	@Wire
	Textbox tbDiffOptionsPassword;

	@Wire
	Textbox tbDiffOptionsConfirmPassword;

	@Wire
	Textbox tbLogOptionsPassword;

	@Wire
	Textbox tbLogOptionsConfirmPassword;

	/**
	 * Thread count selections, copied by id into the options on leaving the step when not in
	 * native mode.
	 */
	private ListModelList<ThreadCount> fullThreadCountModel = new ListModelList<>(ThreadCount.values());
	private ListModelList<ThreadCount> diffThreadCountModel = new ListModelList<>(ThreadCount.values());
	private ListModelList<ThreadCount> logThreadCountModel = new ListModelList<>(ThreadCount.values());

	/**
	 * Rejects the step if no kind is checked. Otherwise it checks the passwords of every checked
	 * kind whose password fields are visible.
	 */
	@Override
	public boolean isValid() {
		if(!fullBackupChecked && !diffBackupChecked && !logBackupChecked) {
			WebUtil.showErrorBox("Messages.sql-safe.backup-policy.options-step.must-select-operation");
			return false;
		}
		boolean isValidFullOptionsPassword = true;
		boolean isValidDiffOptionsPassword = true;
		boolean isValidLogOptionsPassword = true;

		// Each kind is validated on its own before the results are combined, so every failing
		// textbox gets its own error hint, not just the first.
		if(fullBackupOptions != null && fullBackupChecked &&
				fullEncryptionPasswordVisible)
			isValidFullOptionsPassword = isValidOptionsPassword(tbFullOptionsPassword, tbFullOptionsConfirmPassword);

		if(diffBackupOptions != null && diffBackupChecked &&
				diffEncryptionPasswordVisible)
			isValidDiffOptionsPassword = isValidOptionsPassword(tbDiffOptionsPassword, tbDiffOptionsConfirmPassword);

		if(logBackupOptions != null && logBackupChecked &&
				logEncryptionPasswordVisible)
			isValidLogOptionsPassword = isValidOptionsPassword(tbLogOptionsPassword, tbLogOptionsConfirmPassword);

		// Passes only when every kind's check passes; a kind that was not checked counts as valid.
		if(isValidFullOptionsPassword && isValidDiffOptionsPassword && isValidLogOptionsPassword)
			return true;
		else
			return false;
	}

	@Override
	public String getHelpUrl() {
		return "https://docs.example/x/And2BwI";
	}

	@Override
	public boolean isFirst() {
		return false;
	}

	@Override
	public String getTips() {
		return ELFunctions.getLabel("Labels.sql-safe.backup-policy.options-step-tip");
	}

	@Override
	public WizardTab getTab() {
		return new BackupPolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.options"),
				this, 3, "110px");
	}

	/**
	 * Nothing is set up here; component wiring waits for afterCompose, when the view exists.
	 */
	@Init
	public void init(Component step) {
	}

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
			@ContextParam(ContextType.BINDER) Binder binder) {
		Selectors.wireComponents(view, this, false);
		this.binder = binder;
	}

	/**
	 * The order matters. Selections are re-applied first, then location rules adjust "generate
	 * maps", then native mode overrides both the maps flags and the encryption selection. Password
	 * visibility is computed last from the final encryption selection, and guest disabling covers
	 * the final state.
	 */
	@Override
	public void onShow(BackupPolicyModel wizardSaveEntity, boolean wasMovedForward) {
		super.onShow(wizardSaveEntity, wasMovedForward);
		initializeBackupOptions(fullBackupOptions);
		initializeBackupOptions(diffBackupOptions);
		initializeBackupOptions(logBackupOptions);
		checkLocationType();
		updateUIForNativeBackup();
		updateEncryptionPasswordVisibility();
		WebUtil.disableComponentsIfGuest(optionsBackupPolicyView, binder);
	}

	/**
	 * Calls disableStepByZul with false for the locations step, but only when the action is not
	 * monitor-only and the parent wizard reports it is not editable.
	 */
	private void enableLocationsStepIfNotMonitorOnly(BackupPolicyModel wizardSaveEntity) {
		if(wizardSaveEntity.getActionTypeIndex() != Action.MONITOR_ONLY.getId() &&
				!getParentWizardViewModel().isEditable()) {
			
			getParentWizardViewModel().disableStepByZul("~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul", false);
		}
	}

	/**
	 * A kind left unchecked is set to null, so the entity stores no options for it. A checked kind
	 * is filled from the native-mode rules or from the combobox selections, then marked enabled.
	 */
	@Override
	public void onBeforeNext(BackupPolicyModel wizardSaveEntity) {
		if(!fullBackupChecked) {
			fullBackupOptions = null;
		} else {
			// In native mode, encryption is forced to NONE and the combobox selections are
			// ignored, whatever they show.
			if(isNativeBackupType()) {
				setNativeBackupOptions(fullBackupOptions, fullBackupUseCompression);
				fullBackupOptions.setEncryption(EncryptionType.NONE.getId());
			} else {
				fullBackupOptions.setCompressionType(Utils.getSingleSelectedItem(fullCompressionTypesModel).getId());
				fullBackupOptions.setThreadCount(Utils.getSingleSelectedItem(fullThreadCountModel).getId());
				fullBackupOptions.setEncryption(Utils.getSingleSelectedItem(fullEncryptionTypesModel).getId());
			}
			fullBackupOptions.setEnabled(true);
		}

		if(!diffBackupChecked) {
			diffBackupOptions = null;
		} else {
			if(isNativeBackupType()) {
				setNativeBackupOptions(diffBackupOptions, diffBackupUseCompression);
				diffBackupOptions.setEncryption(EncryptionType.NONE.getId());
			} else {
				diffBackupOptions.setCompressionType(Utils.getSingleSelectedItem(diffCompressionTypesModel).getId());
				diffBackupOptions.setThreadCount(Utils.getSingleSelectedItem(diffThreadCountModel).getId());
				diffBackupOptions.setEncryption(Utils.getSingleSelectedItem(diffEncryptionTypesModel).getId());
			}
			diffBackupOptions.setEnabled(true);
		}

		if(!logBackupChecked) {
			logBackupOptions = null;
		} else {
			if(isNativeBackupType()) {
				setNativeBackupOptions(logBackupOptions, logBackupUseCompression);
				logBackupOptions.setEncryption(EncryptionType.NONE.getId());
			} else {
				logBackupOptions.setCompressionType(Utils.getSingleSelectedItem(logCompressionTypesModel).getId());
				logBackupOptions.setThreadCount(Utils.getSingleSelectedItem(logThreadCountModel).getId());
				logBackupOptions.setEncryption(Utils.getSingleSelectedItem(logEncryptionTypesModel).getId());
			}
			logBackupOptions.setEnabled(true);
		}

		// Nulls are written too, which clears any options the entity held for kinds the user
		// unchecked.
		wizardSaveEntity.setFullBackupOptions(fullBackupOptions);
		wizardSaveEntity.setDiffBackupOptions(diffBackupOptions);
		wizardSaveEntity.setLogBackupOptions(logBackupOptions);

		// Runs after the options are stored, so the decision sees the entity's current action
		// type.
		enableLocationsStepIfNotMonitorOnly(wizardSaveEntity);
	}

	/**
	 * Applies the fixed native-mode settings: maps off, AUTO threads, and compression of ISPEED
	 * when the checkbox is ticked or NONE when it is not.
	 */
	private void setNativeBackupOptions(BackupOptions backupOptions, boolean useCompression) {
		backupOptions.setCompressionType(useCompression ? CompressionType.ISPEED.getId() : CompressionType.NONE.getId());
		backupOptions.setGenerateMaps(false);
		backupOptions.setThreadCount(ThreadCount.AUTO.getId());
	}

	/**
	 * Each field is assigned from the entity before its setter runs, so the setter builds defaults
	 * only for kinds the entity lacks. With the flag false, a default object still exists for the
	 * page to bind to.
	 */
	@Override
	public void onAfterWire() {
		fullBackupOptions = getEntity().getFullBackupOptions();
		if(fullBackupOptions != null) {
			setFullBackupChecked(true);
			initializeBackupOptions(fullBackupOptions);
		} else {
			setFullBackupChecked(false);
		}

		diffBackupOptions = getEntity().getDiffBackupOptions();
		if(diffBackupOptions != null) {
			setDiffBackupChecked(true);
			initializeBackupOptions(diffBackupOptions);
		} else {
			setDiffBackupChecked(false);
		}

		logBackupOptions = getEntity().getLogBackupOptions();
		if(logBackupOptions != null) {
			setLogBackupChecked(true);
			initializeBackupOptions(logBackupOptions);
		} else {
			setLogBackupChecked(false);
		}
	}

	/**
	 * Pushes one options object into the matching kind's list models, chosen by its backup type;
	 * an object of any other type changes nothing. The tape check reads the kind's field, which
	 * every caller has already pointed at the same object.
	 */
	private void initializeBackupOptions(BackupOptions backupOptions) {
		if(backupOptions == null) {
			return;
		}
		if(backupOptions.getBackupType() == BackupType.FULL.getId()) {
			fullCompressionTypesModel.setSelection(Lists.newArrayList(CompressionType.getById(backupOptions.getCompressionType())));
			fullEncryptionTypesModel.setSelection(Lists.newArrayList(EncryptionType.getById(backupOptions.getEncryption())));
			fullEncryptionPasswordVisible = initializeEncryptionPasswordVisible(fullEncryptionTypesModel);
			// Tape locations cannot generate maps, so the value is cleared and the control is
			// disabled. Both changes are announced so the page redraws.
			if(fullBackupOptions.getLocation() != null && fullBackupOptions.getLocation().getType() == LocationType.TAPE.getId()) {
				fullBackupOptions.setGenerateMaps(false);
				fullGenerateMapsDisabled = true;
				BindUtils.postNotifyChange(null, null, fullBackupOptions, "generateMaps");
				BindUtils.postNotifyChange(null, null, this, "fullGenerateMapsDisabled");
			}
			fullThreadCountModel.setSelection(Lists.newArrayList(ThreadCount.getById(backupOptions.getThreadCount())));
		}

		if(backupOptions.getBackupType() == BackupType.DIFFERENTIAL.getId()) {
			diffCompressionTypesModel.setSelection(Lists.newArrayList(CompressionType.getById(diffBackupOptions.getCompressionType())));
			diffEncryptionTypesModel.setSelection(Lists.newArrayList(EncryptionType.getById(diffBackupOptions.getEncryption())));
			diffEncryptionPasswordVisible = initializeEncryptionPasswordVisible(diffEncryptionTypesModel);
			if(diffBackupOptions.getLocation() != null && diffBackupOptions.getLocation().getType() == LocationType.TAPE.getId()) {
				diffBackupOptions.setGenerateMaps(false);
				diffGenerateMapsDisabled = true;
				BindUtils.postNotifyChange(null, null, diffBackupOptions, "generateMaps");
				BindUtils.postNotifyChange(null, null, this, "diffGenerateMapsDisabled");
			}
			diffThreadCountModel.setSelection(Lists.newArrayList(ThreadCount.getById(diffBackupOptions.getThreadCount())));
		}

		if(backupOptions.getBackupType() == BackupType.LOG.getId()) {
			logCompressionTypesModel.setSelection(Lists.newArrayList(CompressionType.getById(logBackupOptions.getCompressionType())));
			logEncryptionTypesModel.setSelection(Lists.newArrayList(EncryptionType.getById(logBackupOptions.getEncryption())));
			logEncryptionPasswordVisible = initializeEncryptionPasswordVisible(logEncryptionTypesModel);
			if(logBackupOptions.getLocation() != null && logBackupOptions.getLocation().getType() == LocationType.TAPE.getId()) {
				logBackupOptions.setGenerateMaps(false);
				logGenerateMapsDisabled = true;
				BindUtils.postNotifyChange(null, null, logBackupOptions, "generateMaps");
				BindUtils.postNotifyChange(null, null, this, "logGenerateMapsDisabled");
			}
			logThreadCountModel.setSelection(Lists.newArrayList(ThreadCount.getById(logBackupOptions.getThreadCount())));
		}
	}

	/**
	 * Builds options for a newly checked kind from the administration backup preferences. If
	 * loading them throws a ServiceException, an error box is shown and the built-in fallback
	 * values are used.
	 */
	private BackupOptions initializeDefaultBackupOptions() {
		BackupOptions backupOptions = new BackupOptions();

		BackupPreferences defaultBackupPreferences = null;
		try {
			defaultBackupPreferences = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getBackupPreferences();
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-default-backup-options");
		}
		// Preferences also decide whether logins are included. The thread count comes from the
		// preference's count, not from a ThreadCount id.
		if(defaultBackupPreferences != null) {
			backupOptions.setCompressionType(defaultBackupPreferences.getBackupCompressionLevel().getId());
			backupOptions.setEncryption(defaultBackupPreferences.getBackupEncryptionType().getId());
			backupOptions.setGenerateMaps(defaultBackupPreferences.isBackupUseCrossBlade());
			backupOptions.setIncludeDatabaseLogins(defaultBackupPreferences.isBackupIncludeLogins());
			backupOptions.setThreadCount(defaultBackupPreferences.getBackupAgentThreads().getCount());
		} else {
			// Fallback used when no preferences were loaded: ISPEED compression, no encryption,
			// maps on, no logins, AUTO threads.
			backupOptions.setCompressionType(CompressionType.ISPEED.getId());
			backupOptions.setEncryption(EncryptionType.NONE.getId());
			backupOptions.setGenerateMaps(true);
			backupOptions.setIncludeDatabaseLogins(false);
			backupOptions.setThreadCount(ThreadCount.AUTO.getId());
		}

		// These settings are applied whatever the preferences say, each starting with a default
		// schedule and every extra check switched off.
		backupOptions.setSchedule(BackupPolicyDialog.createDefaultSchedule());
		backupOptions.setVerifyBackup(false);
		backupOptions.setReportTLog(false);
		backupOptions.setGenerateChecksums(false);
		backupOptions.setCopyOnlyBackup(false);
		backupOptions.setIgnoreChecksumErrors(false);
		backupOptions.setReadWriteFileGroups(false);
		return backupOptions;
	}

	/**
	 * Password fields are needed only for the two AES choices; native mode hides them, because
	 * onBeforeNext forces encryption to NONE there anyway.
	 */
	private boolean initializeEncryptionPasswordVisible(ListModelList<EncryptionType> encryptionTypesModel) {
		if(isNativeBackupType()) {
			return false;
		}
		// check if Algorithm is 128 or 256
		if(Utils.getSingleSelectedItem(encryptionTypesModel) == EncryptionType.AES_128 ||
				Utils.getSingleSelectedItem(encryptionTypesModel) == EncryptionType.AES_256) {
			return true;
		}
		return false;
	}

	/**
	 * Refills any null field from the entity before applying location rules. After onBeforeNext
	 * has cleared a kind, it reloads whatever the entity now holds, which is null for that kind.
	 */
	private void checkLocationType() {
		if(fullBackupOptions == null) {
			fullBackupOptions = getEntity().getFullBackupOptions();
		}
		updateAppropriatelyToLocationType(fullBackupOptions);

		if(diffBackupOptions == null) {
			diffBackupOptions = getEntity().getDiffBackupOptions();
		}
		updateAppropriatelyToLocationType(diffBackupOptions);

		if(logBackupOptions == null) {
			logBackupOptions = getEntity().getLogBackupOptions();
		}
		updateAppropriatelyToLocationType(logBackupOptions);
	}

	/**
	 * A tape location disables maps and a non-tape location enables them; with no location, the
	 * flag is left as it was. A DATA_DOMAIN location also triggers a refresh of the compression
	 * and encryption bindings.
	 */
	private void updateAppropriatelyToLocationType(BackupOptions backupOptions) {
		if(backupOptions != null && backupOptions.getLocation() != null && 
				backupOptions.getLocation().getType() == LocationType.TAPE.getId()) {
			initializeGenerateMapsDisabled(backupOptions, true);
			BindUtils.postNotifyChange(null, null, backupOptions, "generateMaps");
		} else {
			if(backupOptions != null && backupOptions.getLocation() != null && 
					backupOptions.getLocation().getType() != LocationType.TAPE.getId()) {
				initializeGenerateMapsDisabled(backupOptions, false);
			}
		}

		if(backupOptions != null && backupOptions.getLocation() != null && 
				backupOptions.getLocation().getType() == LocationType.DATA_DOMAIN.getId()) {
			BindUtils.postNotifyChange(null, null, backupOptions, "compressionType");
			BindUtils.postNotifyChange(null, null, backupOptions, "encryption");
		}
	}

	/**
	 * Routes the flag to the kind matching the backup type and announces the change. An
	 * unrecognised type leaves every flag untouched.
	 */
	private void initializeGenerateMapsDisabled(BackupOptions backupOptions, boolean disable) {
		if(backupOptions.getBackupType() == BackupType.FULL.getId()) {
			fullGenerateMapsDisabled = disable;
			BindUtils.postNotifyChange(null, null, this, "fullGenerateMapsDisabled");
		} else if(backupOptions.getBackupType() == BackupType.DIFFERENTIAL.getId()) {
			diffGenerateMapsDisabled = disable;
			BindUtils.postNotifyChange(null, null, this, "diffGenerateMapsDisabled");
		} else if(backupOptions.getBackupType() == BackupType.LOG.getId()) {
			logGenerateMapsDisabled = disable;
			BindUtils.postNotifyChange(null, null, this, "logGenerateMapsDisabled");
		}
	}

	/**
	 * Native mode is applied in three steps: the maps flags first, then the compression
	 * checkboxes, then the encryption selections.
	 */
	private void updateUIForNativeBackup() {
		checkBackupFileType();
		setNativeBackupCompressionOptions();

		// Each call returns the same model it was given, so the reassignment keeps the reference;
		// the notifications that follow make the comboboxes redraw.
		fullEncryptionTypesModel = updateEncryptionTypesModelForNativeBackup(fullBackupOptions,
				fullEncryptionTypesModel);
		diffEncryptionTypesModel = updateEncryptionTypesModelForNativeBackup(diffBackupOptions,
				diffEncryptionTypesModel);
		logEncryptionTypesModel = updateEncryptionTypesModelForNativeBackup(logBackupOptions,
				logEncryptionTypesModel);
		BindUtils.postNotifyChange(null, null, this, "fullEncryptionTypesModel");
		BindUtils.postNotifyChange(null, null, this, "diffEncryptionTypesModel");
		BindUtils.postNotifyChange(null, null, this, "logEncryptionTypesModel");
	}

	/**
	 * Native mode disables maps for all kinds. Otherwise all are enabled first and then tape
	 * locations disable theirs again; for example, full on tape stays disabled while differential
	 * on disk is enabled.
	 */
	private void checkBackupFileType() {
		setGenerateMapsDisabled(isNativeBackupType());
		if(!isNativeBackupType()) {
			checkLocationType();
		}
		BindUtils.postNotifyChange(null, null, this, "nativeBackupType");
		BindUtils.postNotifyChange(null, null, this, "fullGenerateMapsDisabled");
		BindUtils.postNotifyChange(null, null, this, "diffGenerateMapsDisabled");
		BindUtils.postNotifyChange(null, null, this, "logGenerateMapsDisabled");
	}

	private void setGenerateMapsDisabled(boolean disabled) {
		fullGenerateMapsDisabled = disabled;
		diffGenerateMapsDisabled = disabled;
		logGenerateMapsDisabled = disabled;
	}

	/**
	 * Reads the entity's stored options, not this step's fields. A compression type other than
	 * NONE ticks the box, and a kind the entity lacks keeps its previous value.
	 */
	private void setNativeBackupCompressionOptions() {
		if(getEntity().getFullBackupOptions() != null) {
			fullBackupUseCompression = getEntity().getFullBackupOptions().getCompressionType() != CompressionType.NONE.getId();
		}
		if(getEntity().getDiffBackupOptions() != null) {
			diffBackupUseCompression = getEntity().getDiffBackupOptions().getCompressionType() != CompressionType.NONE.getId();
		}
		if(getEntity().getLogBackupOptions() != null) {
			logBackupUseCompression = getEntity().getLogBackupOptions().getCompressionType() != CompressionType.NONE.getId();
		}
		BindUtils.postNotifyChange(null, null, this, "fullBackupUseCompression");
		BindUtils.postNotifyChange(null, null, this, "diffBackupUseCompression");
		BindUtils.postNotifyChange(null, null, this, "logBackupUseCompression");
	}

	/**
	 * Recomputes all three flags from the current encryption selections and announces each one, so
	 * the password rows show or hide.
	 */
	private void updateEncryptionPasswordVisibility() {
		fullEncryptionPasswordVisible = initializeEncryptionPasswordVisible(fullEncryptionTypesModel);
		diffEncryptionPasswordVisible = initializeEncryptionPasswordVisible(diffEncryptionTypesModel);
		logEncryptionPasswordVisible = initializeEncryptionPasswordVisible(logEncryptionTypesModel);
		BindUtils.postNotifyChange(null, null, this, "fullEncryptionPasswordVisible");
		BindUtils.postNotifyChange(null, null, this, "diffEncryptionPasswordVisible");
		BindUtils.postNotifyChange(null, null, this, "logEncryptionPasswordVisible");
	}

	/**
	 * A null options object leaves the model unchanged. Native mode selects NONE; otherwise the
	 * model selects the encryption stored in the options.
	 */
	private ListModelList<EncryptionType> updateEncryptionTypesModelForNativeBackup(BackupOptions backupOptions,
			ListModelList<EncryptionType> encryptionTypesModel) {
		if(backupOptions == null) {
			return encryptionTypesModel;
		}
		if(isNativeBackupType()) {
			encryptionTypesModel.setSelection(Collections.singleton(EncryptionType.NONE));
		} else {
			encryptionTypesModel.setSelection(Collections.singleton(EncryptionType.getById((backupOptions.getEncryption()))));
		}

		return encryptionTypesModel;
	}

	/**
	 * Fired when an encryption combobox changes, so the password fields follow the new choice at
	 * once.
	 */
	@SuppressWarnings("unused")
	@Command
	public void selectEncryption() {
		updateEncryptionPasswordVisibility();
	}

	/**
	 * Ticking the box asks the user to confirm. The answer is written to the matching kind, so
	 * declining stores false. Unticking does nothing in this method.
	 */
	@SuppressWarnings("unused")
	@Command
	public void copyOnlyChecked(@BindingParam("checked") boolean isChecked, @BindingParam("backupOptions") BackupOptions backupOptions) {
		if(isChecked) {
			boolean copyOnly = WebUtil.showQuestionBoxWithIcon(
					ELFunctions.getLabel("Messages.sql-safe.backup-policy.options-step.copy-only-message"),
					ELFunctions.getLabel("Messages.sql-safe.backup-policy.options-step.confirmation"));
			if(backupOptions.getBackupType() == BackupType.FULL.getId()) {
				fullBackupOptions.setCopyOnlyBackup(copyOnly);
				BindUtils.postNotifyChange(null, null, this, "fullBackupOptions");
			} else if(backupOptions.getBackupType() == BackupType.DIFFERENTIAL.getId()) {
				diffBackupOptions.setCopyOnlyBackup(copyOnly);
				BindUtils.postNotifyChange(null, null, this, "diffBackupOptions");
			} else if(backupOptions.getBackupType() == BackupType.LOG.getId()) {
				logBackupOptions.setCopyOnlyBackup(copyOnly);
				BindUtils.postNotifyChange(null, null, this, "logBackupOptions");
			}
		}
	}

	/**
	 * Ignored in native mode, where maps are already disabled. Ticking clears "generate maps" and
	 * disables it; unticking re-enables the control unless the location is tape, but does not
	 * restore the value.
	 */
	@SuppressWarnings("unused")
	@Command
	public void readWriteChecked(@BindingParam("checked") boolean isChecked,
			@BindingParam("backupOptions") BackupOptions backupOptions) {
		if(isNativeBackupType()) {
			return;
		}
		if(isChecked) {
			if(backupOptions.getBackupType() == BackupType.FULL.getId()) {
				fullBackupOptions.setGenerateMaps(false);
				fullGenerateMapsDisabled = true;
				BindUtils.postNotifyChange(null, null, fullBackupOptions, "generateMaps");
				BindUtils.postNotifyChange(null, null, this, "fullGenerateMapsDisabled");
			} else if(backupOptions.getBackupType() == BackupType.DIFFERENTIAL.getId()) {
				diffBackupOptions.setGenerateMaps(false);
				diffGenerateMapsDisabled = true;
				BindUtils.postNotifyChange(null, null, diffBackupOptions, "generateMaps");
				BindUtils.postNotifyChange(null, null, this, "diffGenerateMapsDisabled");
			} else if(backupOptions.getBackupType() == BackupType.LOG.getId()) {
				logBackupOptions.setGenerateMaps(false);
				logGenerateMapsDisabled = true;
				BindUtils.postNotifyChange(null, null, logBackupOptions, "generateMaps");
				BindUtils.postNotifyChange(null, null, this, "logGenerateMapsDisabled");
			}
		} else {
			if(backupOptions.getBackupType() == BackupType.FULL.getId()) {
				if(backupOptions.getLocation() == null || backupOptions.getLocation().getType() != LocationType.TAPE.getId()) {
					fullGenerateMapsDisabled = false;
					BindUtils.postNotifyChange(null, null, this, "fullGenerateMapsDisabled");
				}
			} else if(backupOptions.getBackupType() == BackupType.DIFFERENTIAL.getId()) {
				if(backupOptions.getLocation() == null || backupOptions.getLocation().getType() != LocationType.TAPE.getId()) {
					diffGenerateMapsDisabled = false;
					BindUtils.postNotifyChange(null, null, this, "diffGenerateMapsDisabled");
				}
			} else if(backupOptions.getBackupType() == BackupType.LOG.getId()) {
				if(backupOptions.getLocation() == null || backupOptions.getLocation().getType() != LocationType.TAPE.getId()) {
					logGenerateMapsDisabled = false;
					BindUtils.postNotifyChange(null, null, this, "logGenerateMapsDisabled");
				}
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure. A null or empty value falls under the
	 * minimum-length error. For example, "abc" marks the password box, while a valid 10-character
	 * password with a different confirmation marks the confirmation box.
	 */
	private boolean isValidOptionsPassword(Textbox tbOptionsPassword,
			Textbox tbOptionsConfirmPassword) {
		if(tbOptionsPassword.getValue() == null || tbOptionsPassword.getValue().isEmpty() ||
				tbOptionsPassword.getValue().length() < MIN_LENGTH_PASSWORD) {
			Clients.wrongValue(tbOptionsPassword,
					ELFunctions.getLabel("Labels.sql-safe.encryption-settings-d.min-length-error"));
			return false;
		} else if(tbOptionsPassword.getValue().length() > MAX_LENGTH_PASSWORD) {
			Clients.wrongValue(tbOptionsPassword,
					ELFunctions.getLabel("Labels.sql-safe.encryption-settings-d.max-length-error"));
			return false;
		} else if(!tbOptionsPassword.getValue().equals(tbOptionsConfirmPassword.getValue())) {
			Clients.wrongValue(tbOptionsConfirmPassword,
					ELFunctions.getLabel("Labels.sql-safe-backup.passwords-dont-match"));
			return false;
		}
		return true;
	}

	public boolean isFullBackupChecked() {
		return fullBackupChecked;
	}

	/**
	 * Defaults are built only when no options exist yet, so unticking keeps the object and ticking
	 * again restores the earlier edits. The object is dropped only in onBeforeNext.
	 */
	public void setFullBackupChecked(boolean fullBackupChecked) {
		this.fullBackupChecked = fullBackupChecked;
		if(fullBackupOptions == null) {
			fullBackupOptions = initializeDefaultBackupOptions();
			fullBackupOptions.setBackupType(BackupType.FULL.getId());
			initializeBackupOptions(fullBackupOptions);
			fullEncryptionTypesModel = updateEncryptionTypesModelForNativeBackup(fullBackupOptions,
					fullEncryptionTypesModel);
			BindUtils.postNotifyChange(null, null, this, "fullEncryptionTypesModel");
		}
	}

	public boolean isDiffBackupChecked() {
		return diffBackupChecked;
	}

	public void setDiffBackupChecked(boolean diffBackupChecked) {
		this.diffBackupChecked = diffBackupChecked;
		if(diffBackupOptions == null) {
			diffBackupOptions = initializeDefaultBackupOptions();
			diffBackupOptions.setBackupType(BackupType.DIFFERENTIAL.getId());
			initializeBackupOptions(diffBackupOptions);
			diffEncryptionTypesModel = updateEncryptionTypesModelForNativeBackup(diffBackupOptions,
					diffEncryptionTypesModel);
			BindUtils.postNotifyChange(null, null, this, "diffEncryptionTypesModel");
		}
	}

	public boolean isLogBackupChecked() {
		return logBackupChecked;
	}

	/**
	 * Unlike the other two kinds, new log options are also flagged as a transaction-log backup.
	 */
	public void setLogBackupChecked(boolean logBackupChecked) {
		this.logBackupChecked = logBackupChecked;
		if(logBackupOptions == null) {
			logBackupOptions = initializeDefaultBackupOptions();
			logBackupOptions.setBackupType(BackupType.LOG.getId());
			logBackupOptions.setTransactionLog(true);
			initializeBackupOptions(logBackupOptions);
			logEncryptionTypesModel = updateEncryptionTypesModelForNativeBackup(logBackupOptions,
					logEncryptionTypesModel);
			BindUtils.postNotifyChange(null, null, this, "logEncryptionTypesModel");
		}
	}

	/**
	 * Bound to the native-mode compression checkbox; the value takes effect only in onBeforeNext.
	 */
	public boolean isFullBackupUseCompression() {
		return fullBackupUseCompression;
	}

	public void setFullBackupUseCompression(boolean fullBackupUseCompression) {
		this.fullBackupUseCompression = fullBackupUseCompression;
	}

	public boolean isDiffBackupUseCompression() {
		return diffBackupUseCompression;
	}

	public void setDiffBackupUseCompression(boolean diffBackupUseCompression) {
		this.diffBackupUseCompression = diffBackupUseCompression;
	}

	public boolean isLogBackupUseCompression() {
		return logBackupUseCompression;
	}

	public void setLogBackupUseCompression(boolean logBackupUseCompression) {
		this.logBackupUseCompression = logBackupUseCompression;
	}

	/**
	 * The model getters and setters expose the same instances the step reads, so replacing one
	 * through a setter changes what onBeforeNext reads.
	 */
	public ListModelList<CompressionType> getFullCompressionTypesModel() {
		return fullCompressionTypesModel;
	}

	public void setFullCompressionTypesModel(ListModelList<CompressionType> fullCompressionTypesModel) {
		this.fullCompressionTypesModel = fullCompressionTypesModel;
	}

	public ListModelList<CompressionType> getDiffCompressionTypesModel() {
		return diffCompressionTypesModel;
	}

	public void setDiffCompressionTypesModel(ListModelList<CompressionType> diffCompressionTypesModel) {
		this.diffCompressionTypesModel = diffCompressionTypesModel;
	}

	public ListModelList<CompressionType> getLogCompressionTypesModel() {
		return logCompressionTypesModel;
	}

	public void setLogCompressionTypesModel(ListModelList<CompressionType> logCompressionTypesModel) {
		this.logCompressionTypesModel = logCompressionTypesModel;
	}

	public ListModelList<EncryptionType> getFullEncryptionTypesModel() {
		return fullEncryptionTypesModel;
	}

	public void setFullEncryptionTypesModel(ListModelList<EncryptionType> fullEncryptionTypesModel) {
		this.fullEncryptionTypesModel = fullEncryptionTypesModel;
	}

	public ListModelList<EncryptionType> getDiffEncryptionTypesModel() {
		return diffEncryptionTypesModel;
	}

	public void setDiffEncryptionTypesModel(ListModelList<EncryptionType> diffEncryptionTypesModel) {
		this.diffEncryptionTypesModel = diffEncryptionTypesModel;
	}

	public ListModelList<EncryptionType> getLogEncryptionTypesModel() {
		return logEncryptionTypesModel;
	}

	public void setLogEncryptionTypesModel(ListModelList<EncryptionType> logEncryptionTypesModel) {
		this.logEncryptionTypesModel = logEncryptionTypesModel;
	}

	public boolean isFullEncryptionPasswordVisible() {
		return fullEncryptionPasswordVisible;
	}

	public void setFullEncryptionPasswordVisible(boolean fullEncryptionPasswordVisible) {
		this.fullEncryptionPasswordVisible = fullEncryptionPasswordVisible;
	}

	public boolean isDiffEncryptionPasswordVisible() {
		return diffEncryptionPasswordVisible;
	}

	public void setDiffEncryptionPasswordVisible(boolean diffEncryptionPasswordVisible) {
		this.diffEncryptionPasswordVisible = diffEncryptionPasswordVisible;
	}

	public boolean isLogEncryptionPasswordVisible() {
		return logEncryptionPasswordVisible;
	}

	public void setLogEncryptionPasswordVisible(boolean logEncryptionPasswordVisible) {
		this.logEncryptionPasswordVisible = logEncryptionPasswordVisible;
	}

	public ListModelList<ThreadCount> getFullThreadCountModel() {
		return fullThreadCountModel;
	}

	public void setFullThreadCountModel(ListModelList<ThreadCount> fullThreadCountModel) {
		this.fullThreadCountModel = fullThreadCountModel;
	}

	public ListModelList<ThreadCount> getDiffThreadCountModel() {
		return diffThreadCountModel;
	}

	public void setDiffThreadCountModel(ListModelList<ThreadCount> diffThreadCountModel) {
		this.diffThreadCountModel = diffThreadCountModel;
	}

	public ListModelList<ThreadCount> getLogThreadCountModel() {
		return logThreadCountModel;
	}

	public void setLogThreadCountModel(ListModelList<ThreadCount> logThreadCountModel) {
		this.logThreadCountModel = logThreadCountModel;
	}

	/**
	 * Returns the live object, so values the page binds to its properties are written straight
	 * into the options saved by onBeforeNext.
	 */
	public BackupOptions getFullBackupOptions() {
		return fullBackupOptions;
	}

	public void setFullBackupOptions(BackupOptions fullBackupOptions) {
		this.fullBackupOptions = fullBackupOptions;
	}

	public BackupOptions getDiffBackupOptions() {
		return diffBackupOptions;
	}

	public void setDiffBackupOptions(BackupOptions diffBackupOptions) {
		this.diffBackupOptions = diffBackupOptions;
	}

	public BackupOptions getLogBackupOptions() {
		return logBackupOptions;
	}

	public void setLogBackupOptions(BackupOptions logBackupOptions) {
		this.logBackupOptions = logBackupOptions;
	}

	/**
	 * Bound to the disabled state of each kind's "generate maps" control; the code above changes
	 * these through the fields and posts its own notifications.
	 */
	public boolean isFullGenerateMapsDisabled() {
		return fullGenerateMapsDisabled;
	}

	public void setFullGenerateMapsDisabled(boolean fullGenerateMapsDisabled) {
		this.fullGenerateMapsDisabled = fullGenerateMapsDisabled;
	}

	public boolean isDiffGenerateMapsDisabled() {
		return diffGenerateMapsDisabled;
	}

	public void setDiffGenerateMapsDisabled(boolean diffGenerateMapsDisabled) {
		this.diffGenerateMapsDisabled = diffGenerateMapsDisabled;
	}

	public boolean isLogGenerateMapsDisabled() {
		return logGenerateMapsDisabled;
	}

	public void setLogGenerateMapsDisabled(boolean logGenerateMapsDisabled) {
		this.logGenerateMapsDisabled = logGenerateMapsDisabled;
	}
}
