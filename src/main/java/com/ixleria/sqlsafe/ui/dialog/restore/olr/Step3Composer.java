/*
 * Runs one step of a database restore wizard: it loads the backups available from a backup source,
 * lets the user pick backups per database, and checks the picks before the wizard moves on.
 * initialize reads the restore model, backup source and managed instance from the current
 * execution's attributes, fetches backups through the restore service, groups them by database
 * name, and builds one RestRestoreDatabase per database for the listboxes and timeline. The
 * apply-point-in-time handler picks a full/differential/log chain automatically. validate blocks
 * progress by throwing WrongValueException and may open a credentials dialog whose listener
 * updates a shared flag. save writes the state back to execution attributes for later steps.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.olr;

import com.ixleria.cwf.model.Setting;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupLocation;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupSourceInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.ActionFile;
import com.ixleria.sqlsafe.data.dialogs.restore.CustomSetting;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.RestorableDatabaseRecoveryStateEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.utils.DateUtils;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkforge.timeline.Bandinfo;
import org.zkforge.timeline.Timeline;
import org.zkforge.timeline.data.OccurEvent;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelMap;
import org.zkoss.zul.Button;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Timebox;
import org.zkoss.zul.Window;

/**
 * Wired to the step's ZUL components by SelectorComposer; the wizard drives it through the
 * IWizardStep methods initialize, validate and save.
 */
public class Step3Composer extends SelectorComposer<Div> implements IWizardStep {
    public static final String ZUL_URL = "parts/dialogs/restore/olrWizard/step3Content.zul";
    /**
     * Milliseconds; isDateEquals uses it as the tolerance for treating two backup start times as
     * the same moment.
     */
    public static final int ONE_SECOND = 1000;
    /**
     * Key under which the encryption password dialog receives the backup whose password is to be
     * entered.
     */
    public static final String SELECTED_BACKUP = "selectedBackup";

    @Wire
    private Listbox selectedDbStep3Listbox;

    @Wire
    private Listbox backupSetsListbox;

    @Wire
    private Datebox pointInTimeDatebox;

    @Wire
    private Timebox pointInTimeTimebox;

    @Wire
    private Button encryptionButton;

    @Wire
    private Button configureNetworkResiliencyButton;

    @Wire
    private Timeline backupDatesTimeline;

    @Wire
    private Bandinfo bandInfoHour;

    @Wire
    private Bandinfo bandInfoDay;

    /**
     * One entry per database name, rebuilt from databaseBackupSetsMap; validate walks it, and its
     * selection is moved to the database that fails validation.
     */
    private ListModelMap<String, RestRestoreDatabase> restoreDbMap = new BindingListModelMap<String, RestRestoreDatabase>(
            new HashMap<String, RestRestoreDatabase>(), false);
    /**
     * Database name to the backups the restore service returned for it, filled by initialize in
     * service order.
     */
    private ListModelMap<String, List<BackupInfo>> databaseBackupSetsMap = new BindingListModelMap<>(
            new HashMap<String, List<BackupInfo>>(), false);
    /**
     * The database currently shown; its backups model feeds backupSetsListbox and the timeline,
     * and it is replaced on database selection and on validation failures.
     */
    private RestRestoreDatabase selectedRestoreDbModel = new RestRestoreDatabase();
    /**
     * One timeline event per backup of the selected database; the same list object stays bound, so
     * handlers clear and refill it instead of replacing it.
     */
    private List<OccurEvent> backupDatesModel = new ListModelList<OccurEvent>();

    private AnnotateDataBinder binder;
    private Restore restoreModel;
    private BackupSourceInfo backupSourceInfo;
    ManagedInstance selectedInstance;
    
    /**
     * Shared by validate, checkAccessAndOpenDialog and the credentials dialog listener; set false
     * when file access fails or the dialog is cancelled, true once access succeeds.
     */
    private boolean credsOkToProceed = true;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
        // Both pickers start at the current moment, so Apply point in time has a complete value
        // without user input.
        pointInTimeDatebox.setValue(new Date());
        pointInTimeTimebox.setValue(new Date());
        pointInTimeDatebox.setFormat(new DateUtils().getDateFormat());
        binder.loadComponent(backupDatesTimeline);
        binder.loadComponent(bandInfoHour);
        binder.loadComponent(bandInfoDay);
    }

    /**
     * Fails with WrongValueException on backupSetsListbox, which keeps the wizard on this step;
     * before failing on a per-database problem, it switches the view to that database so the
     * message appears next to its backups.
     */
    @Override
    public void validate() {
        // Empty when the service call in initialize failed or returned nothing.
        if (restoreDbMap.isEmpty()) {
            throw new WrongValueException(backupSetsListbox, ELFunctions.getMessage("Labels.sql-safe-restore.backups-were-not-loaded"));
        }
    	// Collects the file names of selected backups with storage 0, which need a file access
    	// check on the instance.
    	ArrayList<String> pathsArrayList = new ArrayList<>();
        for(Map.Entry<String, RestRestoreDatabase> entry : restoreDbMap.entrySet()) {
            RestRestoreDatabase restRestoreDatabase = entry.getValue();
            // Each database must have at least one backup selected; the first database without one
            // stops the loop.
            if (restRestoreDatabase.getBackupsModel().getSelection().size() == 0) {
                List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<Map.Entry<String, RestRestoreDatabase>>(Collections.singletonList(entry));
                restoreDbMap.setSelection(selection);
                selectedRestoreDbModel = restRestoreDatabase;
                updatedUIForSelectedRestoreDbModel();
                throw new WrongValueException(backupSetsListbox,
                        ELFunctions.getMessage("Labels.sql-safe-restore.choose-backup-to-restore"));
            }
            // For a storage-0 backup, only files whose action id matches the backup's own action
            // id are collected.
            for (BackupInfo backupInfo : restRestoreDatabase.getBackupsModel().getSelection()) {
            	if(backupInfo.getStorage()==0) {
            		int actionId = backupInfo.getActionId();
            		List<ActionFile> files = backupInfo.getFiles();
            		for(ActionFile af:files) {
            			if(actionId == (af.getActionId())) {
            				pathsArrayList.add(af.getFileName());
            			}
            		}
            	}
                // An encrypted backup needs a non-empty password, normally entered through the
                // encryption button dialog.
                if (!backupInfo.getEncryptionType().equals(EncryptionType.NONE) && (backupInfo.getEncryptionPassword()==null || backupInfo.getEncryptionPassword().equals(""))) {
                    List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<Map.Entry<String, RestRestoreDatabase>>(Collections.singletonList(entry));
                    restoreDbMap.setSelection(selection);
                    selectedRestoreDbModel = restRestoreDatabase;
                    updatedUIForSelectedRestoreDbModel();
                    throw new WrongValueException(backupSetsListbox,
                            ELFunctions.getMessage("Labels.sql-safe-restore.enter-password-for-encrypted-backup"));
                }
            }
        }
        // The access check runs only when some storage-0 file was collected; other selections skip
        // it and keep the current flag value.
        if(pathsArrayList.size()>0) {
        	String[] paths = pathsArrayList.toArray(new String[pathsArrayList.size()]);
        	FileLocationCredentials credentials = new FileLocationCredentials();
			credentials.setFileName(Arrays.asList(paths));
			// The check is scoped to the selected instance, passed as a one-element list of its id
			// widened to long.
			credentials.setInstanceId(Arrays.asList(new Long[] {(long) selectedInstance.getInstanceId()}));
	    	// The first check carries no user name or password; only if it fails are the
	    	// impersonation credentials from the restore model tried, and a failure there opens
	    	// the credentials dialog.
	    	if(!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
        		credentials.setUserName(restoreModel.getImpersonationUserName());
        		credentials.setPassword(restoreModel.getImpersonationPassword());
        		checkAccessAndOpenDialog(credentials, null);
        	}
        	else {
        		credsOkToProceed = true;
        	}
	    	// Reads the flag as checkAccessAndOpenDialog or the listener left it, so a cancelled
	    	// dialog or failed check stops the step with a need-authorization message.
	    	if(!credsOkToProceed) {
	    		throw new WrongValueException(backupSetsListbox,
	                    ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
	        }
        }
    }
    
    /**
     * Re-checks access with the given credentials. A null window means the call comes from
     * validate, so a failure opens the credentials dialog. A non-null window is the dialog itself:
     * a failure leaves it open, and a success closes it. On success, the credentials are copied
     * into the restore model, so a later validate tries them first.
     */
    public void checkAccessAndOpenDialog(FileLocationCredentials credentials, Window x) {
    	if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
    		credsOkToProceed = false;
    		if(x==null) {
    			FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
    		}
    		return;
    	}
		credsOkToProceed = true;
    	if(x!=null) {
    		x.detach();
    	}
    	restoreModel.setImpersonationUserName(credentials.getUserName());
		restoreModel.setImpersonationPassword(credentials.getPassword());
	}
    
    /**
     * Callbacks from the credentials dialog; both change credsOkToProceed, which the next validate
     * reads.
     */
    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {

	    // Puts the could-not-connect text on the dialog before checking; if the check succeeds the
	    // dialog is detached, so the text stays visible only on failure.
	    @Override
	    public void onOk(FileLocationCredentials _credentials, Window x) {
	    	((Label) x.getFellow("displayMessageText")).setValue(ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
        	((Label) x.getFellow("displayMessageText")).applyProperties(); 
	    	checkAccessAndOpenDialog(_credentials,x);
	    }
	
	    // Cancelling marks access as denied and shows an access-failure error box.
	    @Override
	    public void onCancel(FileLocationCredentials credentials) {
	    	credsOkToProceed = false;
	    	WebUtil.showErrorBoxWithAccessDeniedMessage("", ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));
	    }
    };

    /**
     * Writes state under keys later steps read; restoreModel and managedInstance are the same keys
     * initialize reads, so they pass through unchanged unless edited here.
     */
    @Override
    public void save() {
        Executions.getCurrent().setAttribute("restoreModel", restoreModel);
        Executions.getCurrent().setAttribute("restoreDbMap", restoreDbMap);
        Executions.getCurrent().setAttribute("selectedRestoreDbModel", selectedRestoreDbModel);
        Executions.getCurrent().setAttribute("managedInstance", selectedInstance);
    }

    /**
     * Expects restoreModel, backupSourceInfo and managedInstance to be set as execution attributes
     * before it runs; reruns start from cleared maps.
     */
    @Override
    public void initialize() {
        restoreModel = (Restore) Executions.getCurrent().getAttribute("restoreModel");
        backupSourceInfo = (BackupSourceInfo) Executions.getCurrent().getAttribute("backupSourceInfo");
        selectedInstance = (ManagedInstance) Executions.getCurrent().getAttribute("managedInstance");
        List<BackupInfo> backupSetsForDb=null;
        databaseBackupSetsMap.clear();

        // On a service failure an error box is shown and backupSetsForDb stays null, so both maps
        // end up empty and validate later reports that backups were not loaded.
        try{
            backupSetsForDb = ServiceFactoryProducer.getServiceFactory().getRestoreService().getBackups(backupSourceInfo);
        }
        catch (ServiceException e){
            WebUtil.showErrorBox(e, "Labels.sql-safe-restore.backups-were-not-loaded");
        }

        restoreModel.setBackupsSource(backupSourceInfo);
        if (backupSetsForDb != null && !backupSetsForDb.isEmpty()) {
            for (BackupInfo backup : backupSetsForDb) {
                List<BackupInfo> dbBackups = databaseBackupSetsMap.get(backup.getDatabaseName());
                // Lists are created with one element, so an existing list is never empty; each
                // database name gets one list holding its backups in service order.
                if (dbBackups != null && !dbBackups.isEmpty()) {
                    dbBackups.add(backup);
                } else {
                    dbBackups = new ArrayList<>();
                    dbBackups.add(backup);
                    databaseBackupSetsMap.put(backup.getDatabaseName(), dbBackups);
                }
            }
        }
        // A source without files gets one BackupLocation with an empty child-path list, so code
        // that reads the files sees a location instead of null.
        if(backupSourceInfo.getFiles() == null) {
        	List<BackupLocation> backupLocations = new ArrayList<>();
        	BackupLocation backupLocation = new BackupLocation();
        	backupLocation.setChildPathsSettings(new ArrayList<>());
        	backupLocations.add(backupLocation);
        	backupSourceInfo.setFiles(backupLocations);
        }
        convertDatabaseBackupSetsMapToRestoreDbMap();
        restoreModel.setBackupsSource(backupSourceInfo);
        // Preselects the first database row when the listbox already has a model.
        if (selectedDbStep3Listbox.getListModel() != null && selectedDbStep3Listbox.getListModel().getSize() > 0) {
            selectedDbStep3Listbox.setSelectedIndex(0);
        }
        // The first entry the map model yields becomes the shown database.
        if (restoreDbMap.getSize() > 0) {
            Map.Entry<String, RestRestoreDatabase> entry = restoreDbMap.getElementAt(0);
            selectedRestoreDbModel = entry.getValue();
        } else {
            // With no backups, an empty placeholder keeps the listbox model and the loops below
            // working.
            selectedRestoreDbModel = new RestRestoreDatabase();
            selectedRestoreDbModel.setBackupsModel(new BindingListModelList<BackupInfo>(new ArrayList<BackupInfo>(), false));
        }
        backupSetsListbox.setModel(selectedRestoreDbModel.getBackupsModel());

        // Timeline events are rebuilt for the shown database only.
        backupDatesModel.clear();


        for (BackupInfo backupInfo : selectedRestoreDbModel.getBackupsModel()) {
            OccurEvent occurEvent = new OccurEvent();
            occurEvent.setText(backupInfo.getBackupSetName());
            occurEvent.setStart(backupInfo.getStartDatetime());
            backupDatesModel.add(occurEvent);
        }

        // Sorts the shown backups by start time ascending, so the listbox shows them in time
        // order.
        Collections.sort(selectedRestoreDbModel.getBackupsModel(), new Comparator<BackupInfo>() {
                    public int compare(BackupInfo b1, BackupInfo b2) {
                        return b1.getStartDatetime().compareTo(b2.getStartDatetime());
                    }
                }
        );

        // Bean names must match the names used in the step's ZUL binding expressions; loadAll then
        // pushes every bound value into the components.
        binder.bindBean("backupDatesModel", backupDatesModel);
        binder.bindBean("databaseBackupSetsMap", databaseBackupSetsMap);
        binder.bindBean("restoreDbMap", restoreDbMap);
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        binder.bindBean("restoreModel", restoreModel);
        binder.loadAll();
    }

    /**
     * Selects a backup chain for the chosen moment and stores the moment on the database model.
     * Example: full 08:00, log 09:00, diff 10:00, log 11:00, log 12:00 and point 11:30 select the
     * full 08:00, diff 10:00, log 11:00 and log 12:00. With full 08:00, logs 09:00 and 10:00 and
     * point 09:30, the full plus both logs are selected. When no branch below matches, the
     * selection stays cleared.
     */
    @Listen("onClick = #applyPointInTimeButton")
    public void onClickApplyPointInTimeButton(Event event) {
        // Does nothing unless both the date and the time are set.
        if (pointInTimeDatebox.getValue() == null || pointInTimeTimebox.getValue() == null) {
            return;
        }
        selectedRestoreDbModel.getBackupsModel().clearSelection();
        // The date box value is changed in place with the time box's hours, minutes and seconds,
        // using the deprecated local-time Date setters.
        Date pointInTime = pointInTimeDatebox.getValue();
        Date time = pointInTimeTimebox.getValue();
        pointInTime.setHours(time.getHours());
        pointInTime.setMinutes(time.getMinutes());
        pointInTime.setSeconds(time.getSeconds());
        selectedRestoreDbModel.setPointInTime(pointInTime);

        // A single pass finds: the earliest backup strictly after the point; a backup within the
        // same second as the point; the latest full and latest differential strictly before it;
        // and the earliest log at or after it.
        BackupInfo lastFullBackupBeforePoint = null;
        BackupInfo lastDiffBackupBeforePoint = null;
        BackupInfo firstLogBackupAfterPoint = null;
        BackupInfo firstBackupAfterPoint = null;
        BackupInfo backupOnPoint = null;
        Set<BackupInfo> selectedBackups = new HashSet<BackupInfo>();
        List<BackupInfo> backupsSet = selectedRestoreDbModel.getBackupsModel().getInnerList();
        if (backupsSet != null && !backupsSet.isEmpty()) {
            for (BackupInfo backup : backupsSet) {
                if (backup.getStartDatetime().after(pointInTime)) {
                    if (firstBackupAfterPoint == null) {
                        firstBackupAfterPoint = backup;
                    } else {
                        if (backup.getStartDatetime().before(firstBackupAfterPoint.getStartDatetime())) {
                            firstBackupAfterPoint = backup;
                        }
                    }
                }
                // If several backups match the same second, the last one in list order wins.
                if (isDateEquals(backup.getStartDatetime(), pointInTime)) {
                    backupOnPoint = backup;
                }
                switch (backup.getBackupType()) {
                    case FULL: {
                        if (backup.getStartDatetime().before(pointInTime)) {
                            if (lastFullBackupBeforePoint == null) {
                                lastFullBackupBeforePoint = backup;
                            } else {
                                if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime())) {
                                    lastFullBackupBeforePoint = backup;
                                }
                            }
                        }
                    }
                    break;
                    case DIFFERENTIAL: {
                        if (backup.getStartDatetime().before(pointInTime)) {
                            if (lastDiffBackupBeforePoint == null) {
                                lastDiffBackupBeforePoint = backup;
                            } else {
                                if (backup.getStartDatetime().after(lastDiffBackupBeforePoint.getStartDatetime())) {
                                    lastDiffBackupBeforePoint = backup;
                                }
                            }
                        }
                    }
                    break;
                    case TRANSACTION: {
                        // Unlike fulls and differentials, a log that starts at the point counts,
                        // because the log after the point is needed to roll forward to it.
                        if (backup.getStartDatetime().after(pointInTime) ||
                                isDateEquals(backup.getStartDatetime(), pointInTime)) {
                            if (firstLogBackupAfterPoint == null) {
                                firstLogBackupAfterPoint = backup;
                            } else {
                                if (backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime())) {
                                    firstLogBackupAfterPoint = backup;
                                }
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        // A full backup taken at the point is enough by itself.
        if (backupOnPoint != null && backupOnPoint.getBackupType().equals(BackupType.FULL)) {
            selectedBackups.add(backupOnPoint);
            selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
        } else if (lastFullBackupBeforePoint != null) {
            // Log-only chain: used when a later log exists and there is no differential newer than
            // the full; it takes the full, every log strictly between the full and that log, and
            // the log itself.
            if (firstLogBackupAfterPoint != null && (lastDiffBackupBeforePoint == null || lastDiffBackupBeforePoint.getStartDatetime().before(lastFullBackupBeforePoint.getStartDatetime()))) {
                for (BackupInfo backup : backupsSet) {
                    if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime()) && backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime()) && backup.getBackupType().equals(BackupType.TRANSACTION)) {
                        selectedBackups.add(backup);
                    }
                }
                selectedBackups.add(firstLogBackupAfterPoint);
                selectedBackups.add(lastFullBackupBeforePoint);
                selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
            } else if (lastDiffBackupBeforePoint != null && (lastDiffBackupBeforePoint.getStartDatetime().equals(pointInTime) || lastDiffBackupBeforePoint.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime()))) {
                // When the next backup after the point is a full and nothing lies on the point,
                // the backup right after that full in time order is also selected, if one exists.
                if (firstBackupAfterPoint != null && firstBackupAfterPoint.getBackupType().equals(BackupType.FULL) && (backupOnPoint == null)) {
                    List<BackupInfo> sortedBackups = new ArrayList<BackupInfo>();
                    sortedBackups.addAll(backupsSet);
                    Collections.sort(sortedBackups, new Comparator<BackupInfo>() {
                        public int compare(BackupInfo b1, BackupInfo b2) {
                            return b1.getStartDatetime().compareTo(b2.getStartDatetime());
                        }
                    });
                    int firstBackupAfterPointIndex;
                    firstBackupAfterPointIndex = sortedBackups.indexOf(firstBackupAfterPoint);
                    // Guards the case where that full is the last backup in the list.
                    if (firstBackupAfterPointIndex + 1 < sortedBackups.size()) {
                        BackupInfo logBackupAfterFull = sortedBackups.get(firstBackupAfterPointIndex + 1);
                        selectedBackups.add(logBackupAfterFull);
                    }
                }
                // Adds every differential after the full and up to the point, counting the point
                // as included.
                for (BackupInfo backup : backupsSet) {
                    if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime()) && (backup.getStartDatetime().before(pointInTime) || isDateEquals(backup.getStartDatetime(), pointInTime)) && backup.getBackupType().equals(BackupType.DIFFERENTIAL)) {
                        selectedBackups.add(backup);
                    }
                }
                // Logs strictly between the latest differential and the first log after the point
                // are added, then that log itself.
                if (firstLogBackupAfterPoint != null) {
                    for (BackupInfo backup : backupsSet) {
                        if (backup.getStartDatetime().after(lastDiffBackupBeforePoint.getStartDatetime()) && backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime()) && backup.getBackupType().equals(BackupType.TRANSACTION)) {
                            selectedBackups.add(backup);
                        }
                    }
                    selectedBackups.add(firstLogBackupAfterPoint);
                }
                // The full is added last; because selection is a set, adding a backup more than
                // once has no effect.
                selectedBackups.add(lastFullBackupBeforePoint);
                selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
            }
        }

    }

    /**
     * Equal only when less than a second apart and the seconds fields match: 10:00:05.900 and
     * 10:00:06.100 are 200 ms apart but have seconds 5 and 6, so they are not equal.
     */
    private boolean isDateEquals(Date date1, Date date2) {
        return Math.abs(date1.getTime() - date2.getTime()) < ONE_SECOND && date2.getSeconds() == date1.getSeconds();
    }

    /**
     * Opens the password dialog modally for one selected backup; without any selection, it fails
     * on the backups listbox instead.
     */
    @Listen("onClick = #encryptionButton")
    public void onClickEncryptionButton(Event event) {
        Map<String, Object> valueMap = new HashMap<>();
        Set<BackupInfo> selectedBackups = selectedRestoreDbModel.getBackupsModel().getSelection();
        if (selectedBackups != null && !selectedBackups.isEmpty()) {
            // With several backups selected, only the first one the selection set yields is
            // passed.
            BackupInfo selectedBackup = selectedBackups.iterator().next();
            valueMap.put(SELECTED_BACKUP, selectedBackup);

            Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/restore/encryptionPasswordDialog.zul", null, valueMap);
            window.doModal();
        } else {
            throw new WrongValueException(backupSetsListbox,
                    ELFunctions.getMessage("Labels.sql-safe-restore.choose-backup"));
        }
    }

    /**
     * Switches the shown database, re-sorts and rebinds its backups, and rebuilds the timeline
     * events for it.
     */
    @Listen("onSelect = #selectedDbStep3Listbox")
    public void onSelectSelectedDbListbox(Event event) {
        // Each row's value is a map entry from restoreDbMap; its value is the database model.
        Map.Entry selectedDb = selectedDbStep3Listbox.getSelectedItem().getValue();
        selectedRestoreDbModel = (RestRestoreDatabase) (selectedDb).getValue();
        updatedUIForSelectedRestoreDbModel();
        backupDatesModel.clear();


        // Events are built after the sort done by updatedUIForSelectedRestoreDbModel, so they
        // follow start-time order.
        for (BackupInfo backupInfo : selectedRestoreDbModel.getBackupsModel()) {
            OccurEvent occurEvent = new OccurEvent();
            occurEvent.setText(backupInfo.getBackupSetName());
            occurEvent.setStart(backupInfo.getStartDatetime());
            backupDatesModel.add(occurEvent);
        }
        // Only the timeline is reloaded; the events list object is the one already bound.
        binder.loadComponent(backupDatesTimeline);
    }

    /**
     * Hands the shared restore model to the resiliency settings dialog and shows it modally.
     */
    @Listen("onClick = #configureNetworkResiliencyButton")
    public void onClickConfigureResiliency(Event event) {
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("restoreModel", restoreModel);
        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/backup/resiliencySettingsDialog.zul", null, valueMap);
        window.doModal();
    }

    /**
     * Rebinding the bean name is needed because selectedRestoreDbModel may now refer to a
     * different object; only the backups listbox is reloaded afterwards.
     */
    private void updatedUIForSelectedRestoreDbModel() {
        Collections.sort(selectedRestoreDbModel.getBackupsModel(), new Comparator<BackupInfo>() {
                    public int compare(BackupInfo b1, BackupInfo b2) {
                        return b1.getStartDatetime().compareTo(b2.getStartDatetime());
                    }
                }
        );
        // Replaces the object behind the binding name with the one now shown.
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        binder.loadComponent(backupSetsListbox);
    }

    /**
     * Builds one restore entry per database from the grouped backups; backup-level choices come
     * from every backup, while database-level fields come from the first backup of each group.
     */
    private void convertDatabaseBackupSetsMapToRestoreDbMap() {
        restoreDbMap.clear();
        if (databaseBackupSetsMap != null && !databaseBackupSetsMap.isEmpty()) {
            for (Map.Entry<String, List<BackupInfo>> entry : databaseBackupSetsMap.entrySet()) {
                String dbName = entry.getKey();
                List<BackupInfo> dbBackups = entry.getValue();
                RestRestoreDatabase restoreDb = new RestRestoreDatabase();
                // Multiple selection lets a full, differentials and logs be restored together.
                ListModelList<BackupInfo> dbBackupsModel = new BindingListModelList<>(dbBackups, false);
                dbBackupsModel.setMultiple(true);

                restoreDb.setBackupsModel(dbBackupsModel);

                // One setting per backup, pairing its backup set GUID with its action id.
                List<CustomSetting> choosedBackups = new ArrayList<CustomSetting>();
                for (BackupInfo dbBackup : dbBackups) {
                    choosedBackups.add(new CustomSetting(dbBackup.getBackupSetGuid(), Integer.valueOf(dbBackup.getActionId())));
                }
                restoreDb.setChoosedBackupsSettingsModel(new BindingListModelList<>(choosedBackups, false));
                // Each group has at least one backup, because initialize creates lists with their
                // first element.
                BackupInfo dbBackupInfo = dbBackups.get(0);

                restoreDb.setIncludeLogins(dbBackupInfo.isIncludeLogins());
                restoreDb.setName(dbBackupInfo.getDatabaseName());
                List<Setting> restoreDbFiles = new ArrayList<Setting>();
                for (DatabaseFileInfo info : dbBackupInfo.getDatabaseFiles()) {
                    Setting fileNames = new Setting();
                    fileNames.setKey(info.getPhysicalFilename());
                    fileNames.setValue(info.getPhysicalFilename());
                    // A physical file name already in the list, as an equal Setting, is not added
                    // again.
                    if (!restoreDbFiles.contains(fileNames)) {
                        restoreDbFiles.add(fileNames);
                    }
                }

                restoreDb.setRestoreAsFilesSettingsModel(new BindingListModelList<>(restoreDbFiles, false));
                // Each database starts with the operational recovery state.
                restoreDb.setRecoveryState(RestorableDatabaseRecoveryStateEnum.OPERATIONAL);

                restoreDbMap.put(dbName, restoreDb);
            }
        }
    }
}
