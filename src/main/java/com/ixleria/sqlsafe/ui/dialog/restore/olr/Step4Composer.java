/*
 * Runs the wizard step that turns the chosen backups into temporary virtual databases on a picked
 * instance and reads their objects. initialize reads the restore model, database map and earlier
 * selections from attributes of the current execution and binds them to the page. save rewrites
 * the restore model for a virtual restore and cancels any virtual restores left from an earlier
 * save. It then starts new ones, polls their status once a second until none is still in progress,
 * and fetches the extracted objects. The results go back into execution attributes for the next
 * step, even when save fails.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.olr;

import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Setting;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.DatabaseObjectsModel;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.StatusCodeEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.VirtualDbRestoreStatus;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.collections.CollectionUtils;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Textbox;

public class Step4Composer extends SelectorComposer<Div> implements IWizardStep {

    private final static Logger logger = LoggerFactory.getLogger(Step4Composer.class);

    public static final String ZUL_URL = "parts/dialogs/restore/olrWizard/step4Content.zul";

    /**
     * Polling interval in milliseconds between status checks of the virtual restore.
     */
    public static final int ONE_SECOND = 1000;

    /**
     * Suffix added to database names and data file names so the virtual copy gets names distinct
     * from the source database; see updateRestoreModel.
     */
    public static final String VIRTUAL_DATABASE_FOR_RESTORE = "VirtualDatabaseForRestore";

    @Wire
    private Textbox temporaryLocationTextbox;

    @Wire
    private Combobox browseInstanceToForVirtualRestoreCombobox;

    private AnnotateDataBinder binder;

    /**
     * Ids returned by the last startVirtualRestoreDatabase call. They are kept across saves so
     * tryCancelRestore can cancel them, and they are handed to the next step as the vdbs
     * attribute.
     */
    private List<String> vdbIds = new ArrayList<>();

    /**
     * Filled when the composer is constructed, through a service call in getInstances; a
     * ServiceException there leaves the list empty.
     */
    private ListModelList<ManagedInstance> instancesToForVirtualRestoreListModel = new BindingListModelList<>(getInstances(), false);

    private Restore restoreModel;

    private ListModelMap<String, RestRestoreDatabase> restoreDbMap;

    /**
     * Instance chosen in an earlier step; this step only passes it through to the next one.
     */
    ManagedInstance selectedInstance;

    private RestRestoreDatabase selectedRestoreDbModel;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        // The binder must exist before initialize runs, because initialize binds beans to it.
        this.binder = new AnnotateDataBinder(comp);

    }

    public void initialize() {
        // These attributes are set by the previous step. A missing attribute yields null, and a
        // value of another type fails the cast with ClassCastException.
        this.restoreModel = (Restore)Executions.getCurrent().getAttribute("restoreModel");
        this.restoreDbMap = (ListModelMap<String, RestRestoreDatabase>)Executions.getCurrent().getAttribute("restoreDbMap");
        this.selectedInstance = (ManagedInstance)Executions.getCurrent().getAttribute("managedInstance");
        this.selectedRestoreDbModel = (RestRestoreDatabase) Executions.getCurrent().getAttribute("selectedRestoreDbModel");
        this.binder.bindBean("restoreModel", restoreModel);
        this.binder.bindBean("instancesToForVirtualRestoreListModel", instancesToForVirtualRestoreListModel);
        this.binder.loadAll();
    }

    /**
     * Only requires a non-empty temporary location; the text is not otherwise checked.
     */
    public void validate() {
        if (temporaryLocationTextbox != null && !temporaryLocationTextbox.getValue().equals("")) {
            // valid
        } else {
            throw new WrongValueException(temporaryLocationTextbox, ELFunctions.getMessage("Labels.sql-safe-backup.specify-file-name"));
        }
    }

    @Override
    public void save() {
        List<VirtualDbRestoreStatus> statuses = new ArrayList<>();
        List<DatabaseObjectsModel> databaseObjects = new ArrayList<>();
        // Runs before the try, so a missing combobox selection fails before any service call and
        // does not reach the cancel branch.
        updateRestoreModel();
        try {
            // Cancels the virtual databases from a previous save of this step before starting new
            // ones, so vdbIds only tracks the set started now.
            tryCancelRestore();
            vdbIds = ServiceFactoryProducer.getServiceFactory().getRestoreService().startVirtualRestoreDatabase(restoreModel);
            // Blocks the current request until no returned status is still restoring or creating.
            statuses = startCheckingVirtualRestoreDbsStatuses(restoreModel.getTargetInstanceId(), vdbIds);
            databaseObjects = ServiceFactoryProducer.getServiceFactory().getRestoreService().getExtractedDatabaseObjectsFromVdb(restoreModel.getTargetInstanceId(), statuses);
        } catch (ServiceException | InterruptedException ex) {
            ex.printStackTrace();
            try {
                ServiceFactoryProducer.getServiceFactory().getRestoreService().cancelRestore(restoreModel.getTargetInstanceId(), vdbIds);
                throw new WrongValueException(temporaryLocationTextbox, extractErrorMessageFromExceptionOrDefault(ex));
            } catch (ServiceException e) {
                throw new WrongValueException(temporaryLocationTextbox, ELFunctions.getMessage("Labels.sql-safe.error.cancel-olr"));
            }
        } finally {
            // Runs on success and on failure, so the next step always finds these attributes.
            // After a failure, databaseObjects and statuses hold what was assigned before the
            // exception, which is at least an empty list.
            Executions.getCurrent().setAttribute("restoreModel", restoreModel);
            Executions.getCurrent().setAttribute("databaseObjects", databaseObjects);
            Executions.getCurrent().setAttribute("statuses", statuses);
            Executions.getCurrent().setAttribute("managedInstance", selectedInstance);
            Executions.getCurrent().setAttribute("selectedRestoreDbModel", selectedRestoreDbModel);
            Executions.getCurrent().setAttribute("vdbs", vdbIds);
        }
    }

    /**
     * Does nothing when no ids are held. Cancel errors are only logged, so a failed cancel never
     * stops save from starting a new restore.
     */
    public void tryCancelRestore() {
        if (CollectionUtils.isNotEmpty(vdbIds)) {
            try {
                ServiceFactoryProducer.getServiceFactory().getRestoreService().cancelRestore(restoreModel.getTargetInstanceId(), vdbIds);
            } catch (ServiceException ignore) {
                logger.warn(ignore, "Exception happened while cancelling virtual restore database");
            }
        }
    }

    private void updateRestoreModel() {
        // Needs a selected combobox item, which the onInitRenderLater handler provides by
        // selecting the first one. The same instance id is used as both the target and the virtual
        // target server.
        ManagedInstance selectedInstance = (ManagedInstance)this.browseInstanceToForVirtualRestoreCombobox.getSelectedItem().getValue();
        restoreModel.setTargetInstanceId(selectedInstance.getInstanceId());
        this.restoreModel.setVirtualTargetServerId(selectedInstance.getInstanceId());
        Collection<RestRestoreDatabase> allDbs = restoreDbMap.values();
        List<RestRestoreDatabase> selectedDbs = new ArrayList<>();
        for (RestRestoreDatabase db : allDbs) {
            // Only databases with chosen backup settings are restored, but the file and password
            // rewrites below run for every database in the map.
            if (db.getChoosedBackupsSettings() != null && !db.getChoosedBackupsSettings().isEmpty()) {
                selectedDbs.add(db);
            }

            for (Setting setting : db.getRestoreAsFilesSettings()) {
                String location = setting.getKey();
                // Removes the last extension. For C:\data\Sales.mdf this gives C:\data\Sales and
                // extension .mdf, so the value becomes C:\data\SalesVirtualDatabaseForRestore.mdf.
                // With no dot, lastIndexOf returns -1 and the suffix is simply appended.
                String destinationWithFileName = location.replaceFirst("[.][^.]+$", "");
                String extension = "";
                int i = location.lastIndexOf('.');
                if (i > 0) {
                    extension = location.substring(i);
                }
                setting.setValue(destinationWithFileName + VIRTUAL_DATABASE_FOR_RESTORE + extension);
            }

            // Adds one password setting per backup that has an encryption password, keyed by the
            // backup set GUID; the list is created on the database when missing.
            for (BackupInfo backupInfo : db.getBackupsModel()) {
                Setting passwordSetting = new Setting();
                passwordSetting.setKey(backupInfo.getBackupSetGuid());
                passwordSetting.setValue(backupInfo.getEncryptionPassword());
                List<Setting> passwords = db.getEncryptionPasswordsSettings();
                if(db.getEncryptionPasswordsSettings() == null) {
                    passwords = new ArrayList<Setting>();
                    db.setEncryptionPasswordsSettings(passwords);
                }
                if(passwordSetting.getValue() != null)
                    passwords.add(passwordSetting);
            }
        }

        restoreModel.setChoosedDatabases(selectedDbs);
        restoreModel.setVirtualRestore(true);


        // Renaming happens after the selection, so only the chosen databases get the suffix, for
        // example Sales becomes SalesVirtualDatabaseForRestore. Step5Composer matches the
        // extracted objects by this name.
        for (RestRestoreDatabase db : restoreModel.getChoosedDatabases()) {
            db.setRestoreAsName(db.getName() + VIRTUAL_DATABASE_FOR_RESTORE);
        }
    }

    /**
     * Repeats until a poll finds every status Online. For example, [Online, Restoring] sets the
     * flag at the second entry and polls again after a second, while an empty list ends the loop
     * at once.
     */
    private List<VirtualDbRestoreStatus> startCheckingVirtualRestoreDbsStatuses(int targetInstanceId, List<String> guids) throws InterruptedException {
        List<VirtualDbRestoreStatus> statuses = new ArrayList<>();
        boolean virtualRestoreNotFinished = true;
        while (virtualRestoreNotFinished) {
            virtualRestoreNotFinished = false;
            try {
                // A ServiceException shows an error box and keeps the previous statuses, so the
                // check below uses the last good answer, which is empty on the first pass.
                statuses = ServiceFactoryProducer.getServiceFactory().getRestoreService().getRecoveryStatus(targetInstanceId, guids);
            } catch (ServiceException e) {
                WebUtil.showErrorBox(e, "Labels.sql-safe.error.run-olr");
            }
            for (VirtualDbRestoreStatus status : statuses) {
                StatusCodeEnum dbStatus = status.getStatusCodeEnum();
                // Any state other than these four is reported as a missing permission and aborts
                // the step. This WrongValueException is not caught by the catch in save.
                if (!dbStatus.equals(StatusCodeEnum.Online) && !dbStatus.equals(StatusCodeEnum.Restoring)
                        && !dbStatus.equals(StatusCodeEnum.Creating) && !dbStatus.equals(StatusCodeEnum.CreatingContentMap)) {
                    throw new WrongValueException(temporaryLocationTextbox, ELFunctions.getMessage("Labels.sql-safe.service-account-doesnt-have-permissions"));
                } else if (dbStatus.equals(StatusCodeEnum.Restoring) || dbStatus.equals(StatusCodeEnum.Creating) || dbStatus.equals(StatusCodeEnum.CreatingContentMap)) {
                    virtualRestoreNotFinished = true;
                    break;
                }
            }
            // Sleeps one second after every poll, including the last.
            Thread.sleep(ONE_SECOND);
        }
        return statuses;
    }

    /**
     * Uses the REST API message only when the third nested cause is a RestException; any shorter
     * or different cause chain gets the generic run error label.
     */
    private String extractErrorMessageFromExceptionOrDefault(Exception ex) {
        if(ex != null && ex.getCause() != null && ex.getCause().getCause() != null && ex.getCause().getCause().getCause() != null
                && ex.getCause().getCause().getCause() instanceof RestException){
            return ((RestException) ex.getCause().getCause().getCause()).getRestApiMessage();
        } else {
            return ELFunctions.getMessage("Labels.sql-safe.error.run-olr");
        }

    }


    /**
     * Called from a field initializer, so the service is queried when the composer is created. On
     * a ServiceException it prints the trace and returns an empty list.
     */
    private List<ManagedInstance> getInstances() {
        List<ManagedInstance> instancesList = new ArrayList<>();
        try {
            instancesList = ServiceFactoryProducer.getServiceFactory().getBackupService().getInstancesList();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return instancesList;
    }

    @Listen("onInitRenderLater = #browseInstanceToForVirtualRestoreCombobox")
    public void onInitRenderLaterbrowseInstanceToForVirtualRestoreCombobox(Event evt) {
        // Preselects the first instance once the combobox renders, which updateRestoreModel relies
        // on.
        this.browseInstanceToForVirtualRestoreCombobox.setSelectedIndex(0);
    }
}
