/*
 * Runs the modal dialog that sets the encryption password on a backup handed in by the caller.
 * After compose it reads the backup from the execution argument "selectedBackup" and binds its
 * current password into both fields. Save checks the two textbox values and writes the password
 * back to that same backup object before closing, while cancel closes without touching it.
 */
package com.ixleria.sqlsafe.ui.dialog.restore;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.ui.dialog.ModalDialogTemplate;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EncryptionPasswordDialogComposer extends ModalDialogTemplate {

    public static final long serialVersionUID = 1L;

    public static final String ZUL = "~./sqlsafe/parts/dialogs/restore/encryptionPasswordDialog.zul";

    public BackupInfo backupModel;

    @Wire
    private Textbox passwordTextbox;

    @Wire
    private Textbox passwordRetryTextbox;

    private AnnotateDataBinder binder = null;

    private String password;

    private String retryPassword;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        // Point the help link at the backup set selection page.
        dialogHelpLink.setHref("http://docs.example/display/SQLSAFE/Selecting+the+backup+set+for+the+restore");

        Execution execution = Executions.getCurrent();
        // The caller must pass a BackupInfo under this key; without it backupModel is null and
        // reading its password on the next lines throws.
        backupModel = (BackupInfo) execution.getArg().get("selectedBackup");
        binder = new AnnotateDataBinder(comp);

        this.password = backupModel.getEncryptionPassword();
        this.retryPassword = backupModel.getEncryptionPassword();

        binder.bindBean("password", this.password);
        binder.bindBean("retryPassword", this.retryPassword);

        binder.loadAll();
    }

    @Listen("onClick = #savePasswordButton")
    public void saveConfiguration(Event event) {

        // Values are read straight from the textboxes at click time, not from the bound bean
        // strings.
        password = passwordTextbox.getValue();
        retryPassword = passwordRetryTextbox.getValue();

        // A missing value or a password under 8 characters is rejected; for example a 7-character
        // entry raises the error on the first textbox and leaves the dialog open.
        if (password == null || retryPassword == null || password.length() < 8){
            throw new WrongValueException(passwordTextbox, ELFunctions.getMessage ("Labels.sql-safe-backup.min-password-length"));
        }

        // This check is only reached with a password of 8 or more characters, and a mismatch is
        // also reported on the first textbox rather than the retry one.
        if (!password.equals(retryPassword)) {
            throw new WrongValueException(passwordTextbox, ELFunctions.getMessage("Labels.sql-safe-backup.passwords-dont-match"));
        }

        // Updates the caller's BackupInfo in place, so the caller sees the new password once the
        // dialog detaches.
        backupModel.setEncryptionPassword(password);

        this.getSelf().detach();
    }

    @Listen("onClick = #cancelEncryptionButton")
    public void cancelConfiguration(Event event) {
        this.getSelf().detach();
    }
}
