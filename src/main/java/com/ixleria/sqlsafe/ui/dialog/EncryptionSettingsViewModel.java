/*
 * Holds the password and its confirmation, bound to two textboxes. The static show methods pass
 * the listener and a starting password as execution args, and init copies that password into both
 * fields. ok checks length and match, closes the view and hands the password to the listener,
 * while cancel closes it and notifies the listener.
 */
package com.ixleria.sqlsafe.ui.dialog;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Window;

import com.ixleria.sqlsafe.server.web.ELFunctions;

/**
 * Dialog that asks for the password that encrypts the backups, twice.
 */
public class EncryptionSettingsViewModel {

	public interface EncryptionSettingsDialogListener {
		void onOk(String password);

		void onCancel();
	}

	private static final String ZUL_URL = "~./sqlsafe/parts/dialogs/encryptionSettingsDialog.zul";
	private static final String LISTENER_ARG = "listener";
	private static final String PASSWORD_ARG = "password";
	private static final int MIN_PASSWORD_LENGTH = 8;
	private static final int MAX_PASSWORD_LENGTH = 24;

	private EncryptionSettingsDialogListener listener;
	private String password;
	private String confirmPassword;

	public static void showEncryptionSettingsDialog(EncryptionSettingsDialogListener listener, String password) {
		// With a null parent the window is created without a parent component.
		showEncryptionSettingsDialog(listener, password, null);
	}

	public static void showEncryptionSettingsDialog(EncryptionSettingsDialogListener listener, String password, Component parent) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(LISTENER_ARG, listener);
		args.put(PASSWORD_ARG, password);
		((Window) Executions.createComponents(ZUL_URL, parent, args)).doModal();
	}

	@Init
	public void init(@ExecutionArgParam(LISTENER_ARG) EncryptionSettingsDialogListener listener, @ExecutionArgParam(PASSWORD_ARG) String password) {
		this.listener = listener;
		this.password = password;
		// Seeding the confirmation too means an unchanged starting password passes the match
		// check.
		this.confirmPassword = password;
	}

	@Command
	public void ok(@ContextParam(ContextType.VIEW) Component view) {
		Component passwordBox = view.getFellow("passwordTextbox");
		// Allowed lengths run from 8 to 24 inclusive: 7 characters give the minimum error, 25 the
		// maximum one, and a null password counts as too short.
		if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
			throw new WrongValueException(passwordBox, ELFunctions.getLabel("Labels.sql-safe.encryption-settings-d.min-length-error"));
		}
		if (password.length() > MAX_PASSWORD_LENGTH) {
			throw new WrongValueException(passwordBox, ELFunctions.getLabel("Labels.sql-safe.encryption-settings-d.max-length-error"));
		}
		// Compared only after the length checks, so a mismatch is reported on the confirmation box
		// only for a password of valid length.
		if (!password.equals(confirmPassword)) {
			throw new WrongValueException(view.getFellow("confirmPasswordTextbox"),
					ELFunctions.getLabel("Labels.sql-safe.encryption-settings-d.passwords-does-not-match"));
		}
		// Both ok and cancel detach the view before calling the listener.
		view.detach();
		listener.onOk(password);
	}

	@Command
	public void cancel(@ContextParam(ContextType.VIEW) Component view) {
		view.detach();
		listener.onCancel();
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
}
