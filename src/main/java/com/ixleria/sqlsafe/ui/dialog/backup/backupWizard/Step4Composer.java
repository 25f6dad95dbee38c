/*
 * A backup wizard step for compression, encryption, thread count and checksum/log options.
 * `initialize` loads the shared `WizardData`, asks the backup service which encryption types the
 * selected instance supports, and resets checkbox states. It then adjusts the states for the
 * backup type and for the native BAK file type before binding the models. `validate` checks the
 * encryption password only when the step uses encryption. `save` normalizes compression, threads
 * and encryption for BAK, or remembers the chosen Safe-format encryption otherwise, and
 * republishes the wizard data.
 */
package com.ixleria.sqlsafe.ui.dialog.backup.backupWizard;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.enumerations.EncryptionOption;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.CompressionType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.backup.ThreadNumberEnum;

import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;

public class Step4Composer extends SelectorComposer<Div> implements IWizardStep {

    private static final Logger logger = LoggerFactory.getLogger(Step4Composer.class);

    private static final String BASE_SQL_SERVER_2014_VERSION = "12.00.2000";

    /**
     * CSS class for labels whose control is disabled for BAK files; `LABEL_BASE_FONT` is used
     * otherwise.
     */
    private static final String LABEL_BASE_FONT_SEMIBOLD_DISABLED = "ixleria-base-font-semibold-disabled";

    private static final String LABEL_BASE_FONT = "ixleria-base-font";

    @Wire
    private Combobox compressionCombobox;

    @Wire
    private Label lbEncryption;

    @Wire
    private Combobox encryptionCombobox;

    @Wire
    private Hlayout encryptionPasswordBlock;

    @Wire
    private Combobox threadsCount;

    @Wire
    private Checkbox removeLog;

    @Wire
    private Checkbox generateMaps;

    @Wire
    private Checkbox includeDatabaseLogins;

    @Wire
    private Checkbox generateChecksums;

    @Wire
    private Checkbox ignoreChecksumError;

    @Wire
    private Checkbox readWriteFileGroups;

    @Wire
    private Textbox encryptionPass;

    @Wire
    private Textbox encryptionRePass;

    @Wire
    private Label lblThreadsNumber;

    @Wire
    private Hlayout safeCompressionLayout;

    @Wire
    private Checkbox ckUseCompression;

    private ListModelList<CompressionType> compressionTypesModel = new BindingListModelList<>(CompressionType.valuesAsList(), false);

    private ListModelList<EncryptionType> encryptionTypesModel;

    private ListModelList<ThreadNumberEnum> threadNumbersModel = new BindingListModelList<>(ThreadNumberEnum.valuesAsList(), false);

    private ListModelList<EncryptionOption> encryptionOptionsModel = new BindingListModelList<>(EncryptionOption.valuesAsList(), false);

    private BackupComposer.WizardData wizardData;

    /**
     * Replaced by the wizard's shared `Backup` in `initialize`; this default object is only a
     * placeholder until then.
     */
    private Backup backupModel = new Backup();

    private AnnotateDataBinder binder;

    /**
     * True when the backup file type is BAK; it is fixed at `initialize` and decides which
     * controls are disabled.
     */
    private boolean nativeBackupFileType;

    /**
     * Derived from the compression type in `updateUIForNativeBackup` and changed by the checkbox;
     * `save` reads it only for BAK.
     */
    private boolean backupUseCompression;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
    }

    @Override
    public void initialize() {
        wizardData = (BackupComposer.WizardData) Executions.getCurrent().getAttribute("backupWizardData");
        backupModel = wizardData.getBackup();
        encryptionTypesModel = new BindingListModelList<>(EncryptionType.valuesAsList(), false);
        nativeBackupFileType = backupModel.getBackupFileType() == BackupFileType.BAK;
        try {
            // If the service call throws, `clear` is never reached, so the model keeps every
            // `EncryptionType` value.
            List<Integer> encryptionTypeIds = ServiceFactoryProducer.getServiceFactory().getBackupService()
                    .getEncryptionListByInstanceId(wizardData.getSelectedInstance().getInstanceId());
            encryptionTypesModel.clear();
            for (Integer encryptionTypeId : encryptionTypeIds) {
                EncryptionType type = EncryptionType.getEncryptionTypeById(encryptionTypeId);
                encryptionTypesModel.add(type);
            }
        } catch (ServiceException e) {
            logger.error(e, "Error while fetching the encryption types for instance with id=["
                    + wizardData.getSelectedInstance().getInstanceId() + "]", new Object[0]);
        }
        // Baseline states that are applied first, because the type-specific switch only changes
        // some of them.
        generateMaps.setChecked(true);
        generateMaps.setDisabled(false);
        removeLog.setChecked(false);
        removeLog.setDisabled(true);
        readWriteFileGroups.setDisabled(false);
        includeDatabaseLogins.setVisible(true);
        includeDatabaseLogins.setDisabled(false);
        // The type was stored on the backup by `Step2Composer.updateUIForBackupType`.
        BackupType selectedBackupType = wizardData.getBackup().getBackupType();
        initializeBackupConfiguration(selectedBackupType);
        // Selects the second entry when nothing is selected and at least two entries exist.
        if (compressionCombobox.getSelectedIndex() == -1 && compressionCombobox.getItemCount() > 1) {
            compressionCombobox.setSelectedIndex(1);
        }
        // Must run before `bindBean`, because it sets `backupUseCompression` and the encryption
        // that the binder then captures.
        updateUIForNativeBackup();
        binder.bindBean("nativeBackupFileType", nativeBackupFileType);
        binder.bindBean("backupUseCompression", backupUseCompression);
        binder.bindBean("compressionTypesModel", compressionTypesModel);
        binder.bindBean("encryptionTypesModel", encryptionTypesModel);
        binder.bindBean("encryptionOptionsModel", encryptionOptionsModel);
        binder.bindBean("threadNumbersModel", threadNumbersModel);
        binder.bindBean("backupModel", backupModel);
        binder.loadAll();
    }

    private void initializeBackupConfiguration(BackupType selectedBackupType) {
        // FILE disables maps and hides logins; TRANSACTION also fixes the log and file-group
        // boxes; DIFFERENTIAL hides logins. Any other type keeps the baseline states.
        switch (selectedBackupType) {
            case FILE:
                generateMaps.setChecked(false);
                generateMaps.setDisabled(true);
                includeDatabaseLogins.setChecked(false);
                includeDatabaseLogins.setVisible(false);
                break;
            case TRANSACTION:
                // A copy-only log backup leaves log removal unchecked and disabled.
                if (!backupModel.isCopyOnlyBackup()) {
                    removeLog.setChecked(true);
                    removeLog.setDisabled(false);
                }
                readWriteFileGroups.setChecked(false);
                readWriteFileGroups.setDisabled(true);
                includeDatabaseLogins.setChecked(false);
                includeDatabaseLogins.setVisible(false);
                break;
            case DIFFERENTIAL:
                includeDatabaseLogins.setChecked(false);
                includeDatabaseLogins.setVisible(false);
                break;
        }
    }

    private void updateUIForNativeBackup() {
        // Compression counts as on for any type other than NONE. For example, ISPEED gives true
        // and NONE gives false.
        backupUseCompression = backupModel.getCompressionType() != CompressionType.NONE;
        lblThreadsNumber.setClass(getLabelDisabledClass(nativeBackupFileType));
        safeCompressionLayout.setVisible(!nativeBackupFileType);
        lbEncryption.setClass(getLabelDisabledClass(nativeBackupFileType));
        encryptionCombobox.setDisabled(nativeBackupFileType);
        // BAK forces encryption to NONE and locks the map and login options.
        if (nativeBackupFileType) {
            backupModel.setEncryption(EncryptionType.NONE);
            encryptionPasswordBlock.setVisible(false);
            generateMaps.setDisabled(true);
            includeDatabaseLogins.setDisabled(true);
        } else {
            // For non-BAK files it restores the Safe encryption kept by an earlier `save`,
            // defaulting to NONE, and shows the password fields only when that encryption is not
            // NONE.
            backupModel.setEncryption(backupModel.getSafeEncryption() == null ? EncryptionType.NONE : backupModel.getSafeEncryption());
            encryptionPasswordBlock.setVisible(backupModel.getEncryption() != EncryptionType.NONE);
        }
    }

    private String getLabelDisabledClass(boolean disabled) {
        return disabled ? LABEL_BASE_FONT_SEMIBOLD_DISABLED : LABEL_BASE_FONT;
    }

    @Override
    public void validate() {
        EncryptionType selectedType = encryptionCombobox.getSelectedItem().getValue();
        // Passwords are checked only for a non-NONE encryption on a non-BAK file. Both checks are
        // skipped when either box returns null, and both errors are shown on the first password
        // box.
        if (!selectedType.equals(EncryptionType.NONE) && !nativeBackupFileType) {
            if (encryptionPass.getValue() != null && encryptionRePass.getValue() != null
                    && encryptionPass.getValue().length() < BackupComposer.ENCRYPTION_MIN_PASSWORD_LENGTH) {
                throw new WrongValueException(encryptionPass, ELFunctions.getMessage("Labels.sql-safe-backup.min-password-length"));
            }
            if (encryptionPass.getValue() != null && encryptionRePass.getValue() != null &&
                    !encryptionPass.getValue().equals(encryptionRePass.getValue())) {
                throw new WrongValueException(encryptionPass, ELFunctions.getMessage("Labels.sql-safe-backup.passwords-dont-match"));
            }
        }
    }

    @Override
    public void save() {
        if (nativeBackupFileType) {
            // For BAK, the checkbox maps to ISPEED or NONE and threads are set to AUTO. Encryption
            // is set to NONE before it is copied, so `bakEncryption` is recorded as NONE.
            backupModel.setCompressionType(backupUseCompression ? CompressionType.ISPEED : CompressionType.NONE);
            backupModel.setThreadCount(ThreadNumberEnum.AUTO);
            backupModel.setEncryption(EncryptionType.NONE);
            backupModel.setBakEncryption(backupModel.getEncryption());
        } else {
            // Keeps the Safe-format encryption separately, so `updateUIForNativeBackup` can
            // restore it when the step is shown again.
            backupModel.setSafeEncryption(backupModel.getEncryption());
        }
        wizardData.setBackup(backupModel);
        Executions.getCurrent().setAttribute("backupWizardData", wizardData);
    }

    @Listen("onClick = #ckUseCompression")
    public void onClickUseCompression(Event event) {
        // Only updates the field; the model's compression type changes in `save`, and only for
        // BAK.
        backupUseCompression = ckUseCompression.isChecked();
    }

    @Listen("onChange = #encryptionCombobox")
    public void onChangeEncryptionCombobox(Event event) {
        // The password block is never shown for BAK files, whatever encryption is selected.
        encryptionPasswordBlock.setVisible(!nativeBackupFileType && encryptionCombobox.getSelectedItem().getValue() != EncryptionType.NONE);
    }

    @Listen("onClick = #generateChecksums")
    public void onClickGenerateChecksums(Event event) {
        // Ignoring checksum errors only applies while checksums are generated, so unchecking
        // checksums also clears it.
        if (generateChecksums.isChecked()) {
            ignoreChecksumError.setDisabled(false);
        } else {
            ignoreChecksumError.setDisabled(true);
            ignoreChecksumError.setChecked(false);
        }
    }
}
