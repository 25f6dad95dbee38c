/*
 * A modal ZK dialog that asks for the password of an encrypted backup. show() passes a listener
 * and an optional BackupInfoBundle; afterCompose wires the two textboxes and derives the info
 * visibility and the default apply-to-all flag from whether a bundle was given. OK validates the
 * bound password fields, then reports the password and the apply-to-all choice to the listener;
 * Cancel reports only the bundle. Both detach the window once the listener has been called.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;
import com.ixleria.sqlsafe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EncryptedBackupViewModel {

	private static final String ZUL_URL = "parts/dialogs/virtualDatabase/encryptedBackup.zul";
	private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
	private static final String INFO_BUNDLE_ARG = "info_bundle_arg";
	private static final int ENCRYPTION_MIN_PASSWORD_LENGTH = 8;
	private static final String HEIGHT_WINDOW_WITH_BACKUP_INFO = "400px";
	/**
	 * Chosen by getHeight: the taller size when the backup details section is shown.
	 */
	private static final String HEIGHT_WINDOW_WITHOUT_BACKUP_INFO = "270px";

	private Component window;
	private DialogListener listener;
	private BackupInfoBundle infoBundle;
	private boolean isBackupInfoVisible;

	/**
	 * Step and delimiter passed to Utils.insertDelimiterInString for each file name in getFiles.
	 */
	private static final int STEP_FOR_DELIMITER = 43;
	private static final String DELIMITER = " ";

	private String password;
	private String confirmPassword;
	private boolean forAllEncryptedBackups;

	@Wire
	private Textbox passwordTb;
	@Wire
	private Textbox confirmPasswordTb;

	public static void show(DialogListener listener, BackupInfoBundle infoBundle) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put(DIALOG_LISTENER_ARG, listener);
		args.put(INFO_BUNDLE_ARG, infoBundle);
		Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
		window.doModal();
	}

	@AfterCompose
	public void afterCompose(
			@ContextParam(ContextType.VIEW) Component window,
			@ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener,
			@ExecutionArgParam(INFO_BUNDLE_ARG) BackupInfoBundle infoBundle) {
		// Wires passwordTb and confirmPasswordTb from the view, which validation needs so it can
		// attach each error to the matching textbox.
		Selectors.wireComponents(window, this, false);

		this.window = window;
		this.listener = listener;
		this.infoBundle = infoBundle;
		// Without a bundle there is no backup to describe, so the info section is hidden and the
		// password applies to all encrypted backups by default.
		this.isBackupInfoVisible = infoBundle != null;
		forAllEncryptedBackups = infoBundle == null;
	}

	@Command
	public void onOk() {
		// validation throws on bad input, which aborts onOk before the listener is called or the
		// window detached, leaving the dialog open with the error shown on the textbox.
		validation();

		if (listener != null) {
			listener.onOkEncryptedBackup(infoBundle, password, forAllEncryptedBackups);
		}

		if (window != null) {
			window.detach();
		}
	}

	@Command
	public void onCancel() {
		if (listener != null) {
			listener.onCancelEncryptedBackup(infoBundle);
		}

		if (window != null) {
			window.detach();
		}
	}

	private void validation() {
		// Length is checked first: "abc1234" (7 characters) fails here, while "abc12345" (8)
		// passes and goes on to the match check.
		if (password == null || password.length() < ENCRYPTION_MIN_PASSWORD_LENGTH) {
			throw new WrongValueException(passwordTb, ELFunctions.getMessage("Labels.sql-safe-backup.min-password-length"));
		} else if (confirmPassword == null || password.equals(confirmPassword) == false) {
			throw new WrongValueException(confirmPasswordTb, ELFunctions.getMessage("Labels.sql-safe-backup.passwords-dont-match"));
		}
	}

	public BackupInfoBundle getInfoBundle() {
		return infoBundle;
	}

	/**
	 * Returns null when no bundle was given; otherwise one string per file name, in the bundle's
	 * order.
	 */
	public List<String> getFiles() {
		if (infoBundle == null) {
			return null;
		}
		List<String> fileNames = new ArrayList<String>();
		for (String fileName : infoBundle.getFileNames()) {
			fileNames.add(Utils.insertDelimiterInString(fileName, STEP_FOR_DELIMITER, DELIMITER));
		}
		return fileNames;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public boolean isForAllEncryptedBackups() {
		return forAllEncryptedBackups;
	}

	public void setForAllEncryptedBackups(boolean forAllEncryptedBackups) {
		this.forAllEncryptedBackups = forAllEncryptedBackups;
	}

	public boolean isBackupInfoVisible() {
		return isBackupInfoVisible;
	}

	public String getHeight() {
		if (isBackupInfoVisible) {
			return HEIGHT_WINDOW_WITH_BACKUP_INFO;
		} else {
			return HEIGHT_WINDOW_WITHOUT_BACKUP_INFO;
		}
	}

	public interface DialogListener {
		void onOkEncryptedBackup(BackupInfoBundle infoBundle, String password, boolean forAllEncryptedBackups);
		void onCancelEncryptedBackup(BackupInfoBundle infoBundle);
	}
}
