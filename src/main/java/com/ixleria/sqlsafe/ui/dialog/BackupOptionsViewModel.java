/*
 * Backs a ZK dialog that edits the thread count, compression type, encryption type and encryption
 * password of a BackupOptions object. showBackupOptionsDialog opens the dialog page and passes the
 * options (or defaults read from the administration backup preferences), the edit-wizard flag and
 * a listener as execution arguments. afterCompose reads these arguments, fills three list models
 * with each one preselected from the stored ids, and runs checkPasswordState, which can open the
 * encryption settings dialog straight away. The password is kept in a field until save copies all
 * selections and the password into the options and hands them to the listener; closeDialog calls
 * onCancel instead.
 */
package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.sqlsafe.data.BackupOptions;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.enumerations.CompressionType;
import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.enumerations.ThreadCount;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class BackupOptionsViewModel {
    private static final String BACKUP_OPTIONS_ARG = "backup-options-arg";
    private static final String IS_EDIT_WIZARD_MODE_ARG = "is-edit-wizard-mode-arg";
    private static final String BACKUP_OPTIONS_DIALOG_LISTENER_ARG =
	    "backup-options-dialog-listener-arg";
    public final static String ZUL_URL = "parts/dialogs/backupOptionsDialog.zul";
    private BackupOptions backupOptions;
    /**
     * Set in afterCompose to the inverse of the edit-wizard flag; showEncryptionSettings opens the
     * password dialog only when this is true.
     */
    private boolean createMode = false;
    private ListModelList<CompressionType> compressionTypeListModelList;
    private ListModelList<EncryptionType> encryptionTypeListModelList;
    private ListModelList<ThreadCount> threadsNumberListModelList;
    private BackupOptionsDialogListener listener;
    /**
     * True only when editing options whose stored encryption is NONE.
     */
    private boolean disableEncryption;
    private Component view;
    /**
     * Passed to the encryption settings dialog; onOk keeps the entered password, and onCancel
     * reverts the type to NONE only if no password exists yet, so cancelling a change to an
     * existing password keeps the current type.
     */
    private EncryptionSettingsViewModel.EncryptionSettingsDialogListener encryptionSettingsDialogListener = new EncryptionSettingsViewModel.EncryptionSettingsDialogListener() {
	@Override
	public void onOk(String password) {
	    passwordForEncryption = password;
	}

	@Override
	public void onCancel() {
	    if (passwordForEncryption == null) {
		encryptionTypeListModelList.setSelection(Arrays.asList(EncryptionType.NONE));
		// These changes come from a callback rather than a bound command, so the list and
		// passwordRequired are refreshed by posting notifications explicitly.
		BindUtils.postNotifyChange(null, null, BackupOptionsViewModel.this, "encryptionTypeListModelList");
		BindUtils.postNotifyChange(null, null, BackupOptionsViewModel.this, "passwordRequired");
	    }
	}
    };

    /**
     * Held apart from backupOptions until save; null means no password has been entered.
     */
    private String passwordForEncryption;

    public static void showBackupOptionsDialog(BackupOptions backupOptions, boolean isEditWizardMode,
	    BackupOptionsDialogListener listener) {
	Map<String, Object> args = new HashMap<String, Object>();
	// A null argument is replaced by defaults built from the stored backup preferences.
	if (backupOptions == null) {
	    args.put(BACKUP_OPTIONS_ARG, getDefaultBackupOptions());
	} else {
	    args.put(BACKUP_OPTIONS_ARG, backupOptions);
	}
	args.put(IS_EDIT_WIZARD_MODE_ARG, isEditWizardMode);
	args.put(BACKUP_OPTIONS_DIALOG_LISTENER_ARG, listener);
	Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
	window.doHighlighted();
    }

    public BackupOptions getBackupOptions() {
	return backupOptions;
    }

    public void setBackupOptions(BackupOptions backupOptions) {
	this.backupOptions = backupOptions;
    }

    public ListModelList<CompressionType> getCompressionTypeListModelList() {
	return compressionTypeListModelList;
    }

    public ListModelList<EncryptionType> getEncryptionTypeListModelList() {
	return encryptionTypeListModelList;
    }

    public ListModelList<ThreadCount> getThreadsNumberListModelList() {
	return threadsNumberListModelList;
    }

    public boolean isPasswordRequired() {
	// Reads the first selected entry, so the encryption list must have a selection.
	return !encryptionTypeListModelList.getSelection().iterator().next().equals(EncryptionType.NONE);
    }

    public boolean isDisableEncryption() {
	return disableEncryption;
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
	    @ExecutionArgParam(value = BACKUP_OPTIONS_ARG) BackupOptions backupOptions,
	    @ExecutionArgParam(value = IS_EDIT_WIZARD_MODE_ARG) boolean isEditWizardMode,
	    @ExecutionArgParam(value = BACKUP_OPTIONS_DIALOG_LISTENER_ARG) BackupOptionsDialogListener listener) {
	Selectors.wireComponents(view, this, false);
	this.view = view;
	this.listener = listener;
	this.backupOptions = backupOptions;
	this.createMode = !isEditWizardMode;
	// Example: in edit mode with stored encryption NONE this is true; with AES_256 stored, or in
	// create mode, it is false.
	disableEncryption = isEditWizardMode
		&& backupOptions.getEncryption() == EncryptionType.NONE.getId();
	compressionTypeListModelList = new ListModelList<CompressionType>();
	compressionTypeListModelList.addAll(Arrays.asList(CompressionType.values()));
	compressionTypeListModelList
		.setSelection(Arrays.asList(CompressionType.getById(backupOptions.getCompressionType())));
	encryptionTypeListModelList = new ListModelList<EncryptionType>();
	// While editing an encrypted backup only the two AES types are listed, so it cannot be
	// switched to NONE.
	if (!isEditWizardMode || backupOptions.getEncryption() == EncryptionType.NONE.getId()) {
	    encryptionTypeListModelList.addAll(Arrays.asList(EncryptionType.values()));
	} else {
	    encryptionTypeListModelList.addAll(Arrays.asList(EncryptionType.AES_128, EncryptionType.AES_256));
	}
	encryptionTypeListModelList
		.setSelection(Arrays.asList(EncryptionType.getById(backupOptions.getEncryption())));
	threadsNumberListModelList = new ListModelList<ThreadCount>();
	threadsNumberListModelList.addAll(Arrays.asList(ThreadCount.values()));
	threadsNumberListModelList
		.setSelection(Arrays.asList(ThreadCount.getById(backupOptions.getThreadCount())));
	// Loading the stored password first means an existing password keeps checkPasswordState from
	// opening the settings dialog on load.
	passwordForEncryption = backupOptions.getEncryptionPassword();
	checkPasswordState();
    }

    @Command
    public void showEncryptionSettings() {
	// In edit mode the password cannot be changed, so an info box is shown instead.
	if (createMode) {
	    EncryptionSettingsViewModel.showEncryptionSettingsDialog(encryptionSettingsDialogListener,
		    passwordForEncryption, view);
	} else {
	    // Show message that you cannot change the password
	    WebUtil.showInfoBox("Labels.sql-safe.can-not-change-encrypted-password");
	}
    }

    @Command
    @NotifyChange("passwordRequired")
    public void checkPasswordState() {
	// Example: AES_256 selected with a null password opens the settings dialog; NONE selected
	// clears the password so save stores null.
	if (passwordForEncryption == null
		&& !Utils.getSingleSelectedItem(encryptionTypeListModelList).equals(EncryptionType.NONE)) {
	    showEncryptionSettings();
	} else {
	    if (encryptionTypeListModelList.getSelection().iterator().next().equals(EncryptionType.NONE)) {
		passwordForEncryption = null;
	    }
	}
    }

    @Command
    public void save(@BindingParam("comp") Window x) {
	// Selections are written back as their ids, the same form afterCompose reads them from.
	backupOptions.setThreadCount(Utils.getSingleSelectedItem(threadsNumberListModelList).getId());
	backupOptions.setEncryption(Utils.getSingleSelectedItem(encryptionTypeListModelList).getId());
	backupOptions
		.setCompressionType(Utils.getSingleSelectedItem(compressionTypeListModelList).getId());
	backupOptions.setEncryptionPassword(passwordForEncryption);
	if (listener != null) {
	    listener.onOk(backupOptions);
	}
	x.detach();
    }

    @Command
    public void closeDialog(@BindingParam("comp") Window x) {
	if (listener != null) {
	    listener.onCancel();
	}
	x.detach();
    }

    /**
     * Builds a new options object and fills encryption, compression and thread count from the
     * administration service's backup preferences.
     */
    public static BackupOptions getDefaultBackupOptions() {
	BackupOptions options = new BackupOptions();
	try {
	    BackupPreferences backupPreferencesModel = ServiceFactoryProducer.getServiceFactory()
		    .getAdministrationService().getBackupPreferences();
	    options.setEncryption(backupPreferencesModel.getBackupEncryptionTypeInt());
	    options.setCompressionType(backupPreferencesModel.getBackupCompressionLevelInt());
	    options.setThreadCount(backupPreferencesModel.getBackupAgentThreads().getCount());
	} catch (ServiceException e) {
	    e.printStackTrace();
	    WebUtil.showErrorBox(new ServiceException(e.getMessage()),
		    "Labels.sql-safe.cant-load-backup-preferences");
	}
	return options;
    }

    public interface BackupOptionsDialogListener {
	void onOk(BackupOptions backupOptions);

	void onCancel();
    }
}
