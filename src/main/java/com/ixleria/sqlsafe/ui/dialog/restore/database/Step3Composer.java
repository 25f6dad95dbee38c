/*
 * Runs step 3 of the restore-database wizard: for each database chosen earlier, the user picks the
 * backup sets to restore, either from a list, from a timeline of backup start times, or by an
 * automatic point-in-time selection. initialize reads the shared wizard data from the
 * "restoreDatabaseWizardDataModel" execution attribute, validate checks every database's selection
 * and the access to backup files, and save writes the data back under the same attribute, so the
 * wizard must call them in that order. selectedRestoreDbModel names the database currently on
 * screen and is shared by the listbox, the timeline listener, the point-in-time handler and
 * validation. updatedUIForSelectedRestoreDbModel re-sorts, rebinds and redraws whenever that
 * database changes.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.cwf.model.Setting;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.ActionFile;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupType;
import com.ixleria.sqlsafe.ui.dialog.backup.EncryptionType;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;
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

import org.apache.commons.lang.StringUtils;
import org.zkforge.timeline.Bandinfo;
import org.zkforge.timeline.Timeline;
import org.zkforge.timeline.data.OccurEvent;
import org.zkforge.timeline.event.OccurEventSelectEvent;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelMap;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Timebox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * The wizard drives this step through IWizardStep; doAfterCompose must already have created the
 * binder before initialize runs.
 */
public class Step3Composer extends SelectorComposer<Div> implements IWizardStep {

	/**
	 * Tolerance in milliseconds that isDateEquals uses to treat two start times as the same
	 * moment.
	 */
	private static final int ONE_SECOND = 1000;

    /**
     * Argument key under which the encryption password dialog receives the backup to unlock.
     */
    private static final String SELECTED_BACKUP = "selectedBackup";

	@Wire
	private Vlayout databasesStep3Vlayout;
    @Wire
    private Listbox selectedDbStep3Listbox;
    @Wire
    private Combobox showBackupFilesRangeCombobox;
    @Wire
    private Listbox backupSetsListbox;
    @Wire 
    private Checkbox selectPointTimeCheckbox;
    @Wire
    private Datebox pointInTimeDatebox;
    @Wire
    private Timebox pointInTimeTimebox;
    
    @Wire
    private Button encryptionButton;
    @Wire
    private Button editFilePathButton;
    @Wire
    private Button configureNetworkResiliencyButton;
    
    @Wire
    private Timeline backupDatesTimeline;
    @Wire
    private Bandinfo bandInfoHour;
    @Wire
    private Bandinfo bandInfoDay;
    
    /**
     * Reassigned by initialize, onSelectSelectedDbListbox and validate; the timeline listener and
     * the point-in-time handler read this field when their event fires, so they follow the
     * database on screen.
     */
    private RestRestoreDatabase selectedRestoreDbModel = new RestRestoreDatabase();
    
	private RestoreComposer.WizardData wizardData;
    
    private ManagedInstance selectedInstance;
    private AnnotateDataBinder binder;
    /**
     * Timeline events for the database on screen, one per backup; each event's description holds
     * the backup set guid so a clicked event can be mapped back to its backup.
     */
    private List<OccurEvent> backupDatesModel = new ListModelList<OccurEvent>();
    
    /**
     * Replaced in initialize by the wizard's own map; validate changes its selection to steer the
     * user to a database that fails a check.
     */
    private ListModelMap<String, RestRestoreDatabase> restoreDbMap = new BindingListModelMap<>(new HashMap<String, RestRestoreDatabase>(), false);
    
    /**
     * Set by checkAccessAndOpenDialog and by the credentials dialog's cancel handler; validate
     * reads it right after the access check to decide whether to block the step.
     */
    private boolean credsOkToProceed = true;
    /**
     * The wizard's restore model; it supplies the impersonation credentials for the file access
     * check and receives them once access succeeds.
     */
    private Restore restore;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        // The binder is rooted at this step's Div; initialize, updatedUIForSelectedRestoreDbModel
        // and the bindings all use it.
        binder = new AnnotateDataBinder(comp);

        // Both boxes start at the current moment; the point-in-time handler later merges the date
        // from the Datebox with the time of day from the Timebox.
        pointInTimeDatebox.setValue(new Date());
        pointInTimeTimebox.setValue(new Date());
        pointInTimeDatebox.setFormat(new DateUtils().getDateFormat());

        // Loads the two timeline bands and the timeline once at compose time, before initialize
        // binds any backup events.
        binder.loadComponent(bandInfoHour);
        binder.loadComponent(bandInfoDay);
        binder.loadComponent(backupDatesTimeline);     
}

	
    /**
     * Keeps the backup list in step with clicks on the timeline bands.
     */
    class OccurInternalEventSelectListener implements EventListener {
        public OccurInternalEventSelectListener() {
        }

        @Override
        public void onEvent(Event event) throws UiException {
        	
            if (event instanceof OccurEventSelectEvent) {
                OccurEventSelectEvent selectEvent = (OccurEventSelectEvent)event;
                List<BackupInfo> list = selectedRestoreDbModel.getBackupsModel();
                // Select the first backup whose guid matches the clicked timeline event
                for (BackupInfo backupInfo : list ){
                	// Compares the event's description, set to the backup set guid when the events
                	// were built, against each backup's guid without regard to case.
                	if (selectEvent.getOccurEvent().getDescription().equalsIgnoreCase(backupInfo.getBackupSetGuid())) {
               		  System.out.println("success");
               		  Set<BackupInfo> selectedBackups = new HashSet<>();
               		  selectedBackups.add(backupInfo);
               		  // Replaces the whole selection, so clicking a timeline event leaves only
               		  // that one backup selected.
               		  selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);          		
               		  break;
            	  }
                }
            }            
        }
    }
    
    @Override
    public void initialize() {

		// The same listener type goes on both the hour band and the day band, so a click on either
		// band selects the backup.
		bandInfoHour.addEventListener("onOccurEventSelect", new OccurInternalEventSelectListener());
		bandInfoDay.addEventListener("onOccurEventSelect", new OccurInternalEventSelectListener());
		
		bandInfoDay.getEventListeners("onOccurEventSelect");
        
        // Precondition: an earlier step must have stored the wizard data under this attribute, or
        // the cast result is null and the next line fails.
        wizardData = (RestoreComposer.WizardData) Executions.getCurrent().getAttribute("restoreDatabaseWizardDataModel");
        restoreDbMap = wizardData.getRestoreDbMap();
        selectedInstance = wizardData.getSelectedInstance();
        this.restore = wizardData.getRestoreModel();
        
        // Precondition: the map holds at least one database. The first entry becomes the database
        // shown when the step opens.
        Map.Entry<String, RestRestoreDatabase> entry = restoreDbMap.getElementAt(0);
        backupSetsListbox.setModel(entry.getValue().getBackupsModel());
        selectedRestoreDbModel =  entry.getValue();
        // Timeline events are built before the list is sorted; the timeline places them by start
        // time, so their order here does not matter.
        for (BackupInfo backupInfo : selectedRestoreDbModel.getBackupsModel()) {
      		OccurEvent occurEvent = new OccurEvent();
       			occurEvent.setText(backupInfo.getBackupSetName()); 
       			occurEvent.setStart(backupInfo.getStartDatetime());
       			occurEvent.setDescription(backupInfo.getBackupSetGuid());
       			backupDatesModel.add(occurEvent);
        }
        
        //Comparator to sort the backupInfo list before rendering in the ListBox
        Collections.sort(selectedRestoreDbModel.getBackupsModel(), new Comparator<BackupInfo>() {
            public int compare(BackupInfo b1, BackupInfo b2) {
                return b1.getStartDatetime().compareTo(b2.getStartDatetime());
            }
		});
        

        // Exposes the models to the page's data-binding expressions; loadAll then pushes all of
        // them into the components.
        binder.bindBean("backupDatesModel", backupDatesModel);
        binder.bindBean("backupDatesModel", backupDatesModel);
        
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        binder.bindBean("restoreDbMap", restoreDbMap);
        binder.loadAll();
        
        // Highlights the first database so the listbox agrees with selectedRestoreDbModel, which
        // was taken from element 0.
        selectedDbStep3Listbox.setSelectedIndex(0);
     
       
    }

    @Override
    public void validate() {
        // Validate at least one backup selected and get user credential when needed
        for (Map.Entry<String, RestRestoreDatabase> entry : this.restoreDbMap.entrySet()) {
            // Every database must pass both checks (at least one backup selected, and a password
            // on each encrypted one) before any file access is tested.
            RestRestoreDatabase restRestoreDatabase = entry.getValue();
            if (restRestoreDatabase.getBackupsModel().getSelection().size() == 0) {
                // Change the selected db to the one with backup not selected
                List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<>(Collections.singletonList(entry));
                // Selects the failing database and redraws it before throwing, so the error shows
                // next to that database's own backup list.
                this.restoreDbMap.setSelection(selection);
                selectedRestoreDbModel = restRestoreDatabase;
                updatedUIForSelectedRestoreDbModel();
                throw new WrongValueException(backupSetsListbox, ELFunctions.getMessage("Labels.sql-safe-restore.choose-backup-to-restore"));
            }

            // Becomes true when at least one selected backup is a native BAK file; the result is
            // stored on the database model for later steps.
            boolean selectedNativeBackup = false;
            for (BackupInfo backupInfo : restRestoreDatabase.getBackupsModel().getSelection()) {
                // Check for encrypted backups if user provide the password
                if (!backupInfo.getEncryptionType().equals(EncryptionType.NONE)) {
                    // An encrypted backup needs a password entered through the encryption dialog;
                    // an empty or null password blocks the step.
                    if (StringUtils.isEmpty(backupInfo.getEncryptionPassword())) {
                        // Change the selected db to the one with encrypted selected backup
                        List<Map.Entry<String, RestRestoreDatabase>> selection = new ArrayList<>(Collections.singletonList(entry));
                        this.restoreDbMap.setSelection(selection);
                        selectedRestoreDbModel = restRestoreDatabase;
                        updatedUIForSelectedRestoreDbModel();
                        throw new WrongValueException(backupSetsListbox, ELFunctions.getMessage("Labels.sql-safe-restore.enter-password-for-encrypted-backup"));
                    }
                }
                selectedNativeBackup |= backupInfo.getBackupFileType().equals(BackupFileType.BAK);
            }
            restRestoreDatabase.setChoosedNativeBackup(selectedNativeBackup);
        }


        // From here on, only the listbox's selected items are read, that is, the backups of the
        // database currently shown.
        ArrayList<String> pathsArrayList = new ArrayList<String>();
		ListModelList<Setting> restoreDbFiles = new ListModelList<>();
        Set<Listitem> selectedBackupInfos = backupSetsListbox.getSelectedItems();
        for (Listitem item : selectedBackupInfos) {
        	if(item.getValue() instanceof BackupInfo) {
        		BackupInfo backupInfo = (BackupInfo)item.getValue(); 
				// Only backups whose storage value is 0 add file paths to the access check; every
				// backup still contributes its database files below.
				if(backupInfo.getStorage() == 0 ) {
					int actionId = backupInfo.getActionId();
					List<ActionFile> files = backupInfo.getFiles();
					for(ActionFile af : files) {
						// A backup's file list may hold files from other actions; only files whose
						// action id matches the backup's own are checked.
						if(actionId == af.getActionId()) {
							pathsArrayList.add(af.getFileName());
						}
					}
				} 
				// Collects the physical file names of the restored database, using each name as
				// both key and value; a name is skipped when the list already reports it as
				// contained.
				for (DatabaseFileInfo info : backupInfo.getDatabaseFiles()) {
					String physicalFilename = info.getPhysicalFilename();
					Setting fileNames = new Setting();
					fileNames.setKey(physicalFilename);
					fileNames.setValue(physicalFilename);
					if(!restoreDbFiles.contains(fileNames)) {
						restoreDbFiles.add(fileNames);
					}
				}
        	}
        }
        
        if(pathsArrayList.size() > 0) {
        	 String [] paths = new String[pathsArrayList.size()];
        	 paths = pathsArrayList.toArray(paths);
        	 FileLocationCredentials credentials = new FileLocationCredentials();
        	 credentials.setFileName(Arrays.asList(paths));
        	 credentials.setInstanceId(Arrays.asList((long)selectedInstance.getInstanceId()));
        	 // First tries access without credentials; only on failure does it retry with the
        	 // restore's impersonation user and password.
        	 if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
        		  //credentials not exists to access
        		 credentials.setUserName(this.restore.getImpersonationUserName());
        		 credentials.setPassword(this.restore.getImpersonationPassword());
        		 // Passing a null window means that a failed retry opens the credentials dialog
        		 // rather than reusing an existing one.
        		 checkAccessAndOpenDialog(credentials, null);
        	 } else {
        		 credsOkToProceed=true;           
        	 }
        	 // A failed check or a cancelled dialog leaves the flag false, and the step is
        	 // rejected with the need-authorization message.
        	 if(!credsOkToProceed){
       	       throw new WrongValueException(databasesStep3Vlayout, ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
        	 }
        }

        // The file list is stored on the database currently shown, for later steps to use.
        selectedRestoreDbModel.setRestoreAsFilesSettingsModel(new BindingListModelList(restoreDbFiles, false));
        updatedUIForSelectedRestoreDbModel();
    }
    
    /**
     * Shared by validate, with a null window, and by the dialog's OK handler, which passes its own
     * window. On failure it opens a new dialog only when none is open yet. On success it closes
     * the given window and saves the working credentials on the restore model for later access
     * checks.
     */
    public void checkAccessAndOpenDialog( FileLocationCredentials credentials, Window x){
   	 if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
   		 credsOkToProceed=false;
   		 if (x == null ) {
			 FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
			}
   	 } else {
   		 credsOkToProceed = true;
            //get Temporary view Dialog to close it after access is possible
   		 if (x != null) {
   			x.detach();
   		 }
   		 // Keeps the credentials that worked, so the next validation's first retry uses them.
   		 restore.setImpersonationUserName(credentials.getUserName());
    		 restore.setImpersonationPassword(credentials.getPassword());
   	 }
    }
    
    /**
     * Callbacks from the file-location credentials dialog; OK retries access with the entered
     * credentials.
     */
    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {
	     @Override
	      public void onOk(FileLocationCredentials _credentials, Window x) {
	        	 (( Label)x.getFellow("displayMessageText")).setValue(ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
                 (( Label)x.getFellow("displayMessageText")).applyProperties();
               	 // The "could not connect" text is set before the retry; it only stays visible
               	 // when the retry fails, because success detaches the window.
               	 checkAccessAndOpenDialog(_credentials, x);
	      }

		@Override
		public void onCancel(FileLocationCredentials credentials) {
			// Cancelling leaves the step blocked until access is granted on a later attempt.
			credsOkToProceed = false;
			WebUtil.showErrorBoxWithAccessDeniedMessage("", ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));
		}
	    };	   
	    
    @Override
    public void save() {
    	 // Writes back the database on screen and the map, including every database's backup
    	 // selection, for the next wizard steps.
    	 wizardData.setSelectedRestoreDbModel(selectedRestoreDbModel);
    	 wizardData.setRestoreDbMap(restoreDbMap);
         Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel", wizardData);
    }
    
    
    /**
     * Selects, for the database on screen, the chain of backups needed to restore to the date and
     * time entered by the user.
     */
    @Listen("onClick = #applyPointInTimeButton")
    public void onClickApplyPointInTimeButton(Event event) {

		// Without both a date and a time nothing changes, and the current selection is kept.
		if (pointInTimeDatebox.getValue() == null || pointInTimeTimebox.getValue() == null) {
			return;
		}

		// The selection is cleared before any check, so every early return below leaves no backup
		// selected.
		selectedRestoreDbModel.getBackupsModel().clearSelection();

		Date pointInTime = pointInTimeDatebox.getValue();
		Date time = pointInTimeTimebox.getValue();
		// Hours, minutes and seconds come from the Timebox; the date and the milliseconds stay
		// those of the Datebox value.
		pointInTime.setHours(time.getHours());
		pointInTime.setMinutes(time.getMinutes());
		pointInTime.setSeconds(time.getSeconds());

		// The chosen point is stored on the database model even when no backup chain can be built
		// for it.
		selectedRestoreDbModel.setPointInTime(pointInTime);

		BackupInfo lastFullBackupBeforePoint = null;
		BackupInfo lastDiffBackupBeforePoint = null;
		// firstLogBackupAfterPoint is always a log backup
		BackupInfo firstLogBackupAfterPoint = null;

		BackupInfo firstBackupAfterPoint = null;
		BackupInfo backupOnPoint = null;

		Set<BackupInfo> selectedBackups = new HashSet<>();

		// An empty or null backup list also returns, with the selection already cleared.
		List<BackupInfo> backupsSet = selectedRestoreDbModel.getBackupsModel().getInnerList();
		if (backupsSet == null || backupsSet.isEmpty()) {
			return;
		}
		// Iterate to find lastFull, lastDiff before point, firstLog after point
		for (BackupInfo backup : backupsSet) {
			// Keeps the earliest backup of any type that starts strictly after the point.
			if (backup.getStartDatetime().after(pointInTime)) {
				// find nearest backup for point
				if (firstBackupAfterPoint == null) {
					firstBackupAfterPoint = backup;
				} else if (backup.getStartDatetime().before(firstBackupAfterPoint.getStartDatetime())) {
					firstBackupAfterPoint = backup;
				}
			}
			// Start times within the same second as the point count as on the point; if several
			// match, the last one in list order wins.
			if (isDateEquals(backup.getStartDatetime(), pointInTime)) {
				// found backup exactly on point, save reference and allow to 
				// false positive with timeboxes values
				backupOnPoint = backup;
			}

			// Keeps the latest full and the latest differential that start strictly before the
			// point, and the earliest transaction log that starts at or after it.
			switch (backup.getBackupType()) {
			case FULL:
				if (backup.getStartDatetime().before(pointInTime)) {
					if (lastFullBackupBeforePoint == null) {
						lastFullBackupBeforePoint = backup;
					} else {
						if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime())) {
							lastFullBackupBeforePoint = backup;
						}
					}
				}
				break;
			case DIFFERENTIAL:
				if (backup.getStartDatetime().before(pointInTime)) {
					if (lastDiffBackupBeforePoint == null) {
						lastDiffBackupBeforePoint = backup;
					} else {
						if (backup.getStartDatetime().after(lastDiffBackupBeforePoint.getStartDatetime())) {
							lastDiffBackupBeforePoint = backup;
						}
					}
				}
				break;
			case TRANSACTION:
				if (backup.getStartDatetime().after(pointInTime)
						|| isDateEquals(backup.getStartDatetime(), pointInTime)) {
					if (firstLogBackupAfterPoint == null) {
						firstLogBackupAfterPoint = backup;
					} else {
						if (backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime())) {
							firstLogBackupAfterPoint = backup;
						}
					}
				}
				break;
			}
		}

		// Without log backups not possible to execute restore with point
		if (firstLogBackupAfterPoint == null) {
			// A point-in-time restore needs a log covering the point; without one, the selection
			// stays empty.
			return;
		}

		// exact backup was made on point
		if (backupOnPoint != null && backupOnPoint.getBackupType().equals(BackupType.FULL)) {
			// A full backup on the point is enough by itself, so only that backup is selected.
			selectedBackups.add(backupOnPoint);
			selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
			// diff on point or after full and before log (full ... diff ...
			// point ... log)
		} else if (lastFullBackupBeforePoint != null) {
			// Case with no usable differential: none exists, or the latest one is older than the
			// last full. Example: full at 08:00, logs at 09:00, 10:00 and 11:00, point 09:30; the
			// first log after the point is 10:00, so the selection is the 08:00 full and the 09:00
			// and 10:00 logs.
			if (firstLogBackupAfterPoint != null && (lastDiffBackupBeforePoint == null
					|| lastDiffBackupBeforePoint.getStartDatetime().before(lastFullBackupBeforePoint.getStartDatetime()))) {
				// Every log strictly between the full and the first log after the point is needed
				// to replay the chain without gaps.
				for (BackupInfo backup : backupsSet) {
					if (backup.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime())
							&& backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime())
							&& backup.getBackupType().equals(BackupType.TRANSACTION)) {
						selectedBackups.add(backup);
					}
				}
				selectedBackups.add(firstLogBackupAfterPoint);
				selectedBackups.add(lastFullBackupBeforePoint);

				selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
			} else if (lastDiffBackupBeforePoint != null && (lastDiffBackupBeforePoint.getStartDatetime().equals(pointInTime)
					|| lastDiffBackupBeforePoint.getStartDatetime().after(lastFullBackupBeforePoint.getStartDatetime()))) {
				// Case where the differential is newer than the full. If the nearest backup after
				// the point is itself a full backup and none lies on the point, the backup that
				// follows that full in start order is added too.
				if (firstBackupAfterPoint != null && firstBackupAfterPoint.getBackupType().equals(BackupType.FULL)
						&& backupOnPoint == null) {
					List<BackupInfo> sortedBackups = new ArrayList<>();
					sortedBackups.addAll(backupsSet);
					// Sort by start time to find the backup that follows the full one
			        Collections.sort(sortedBackups, new Comparator<BackupInfo>() {
			            public int compare(BackupInfo b1, BackupInfo b2) {
			                return b1.getStartDatetime().compareTo(b2.getStartDatetime());
			            }
					});
					// Sorting a copy leaves the shown list untouched; the index of that full
					// backup finds its next neighbour, and nothing is added when it is the last
					// backup.
					int firstBackupAfterPointIndex = sortedBackups.indexOf(firstBackupAfterPoint);
					//reset if selected full backup after point in time, get logs can be applied after
					if (firstBackupAfterPointIndex + 1 < sortedBackups.size()) {
						BackupInfo logBackupAfterFull = sortedBackups.get(firstBackupAfterPointIndex + 1);
						selectedBackups.add(logBackupAfterFull);
					}
				}
				// Example: full at 08:00, differential at 10:00, logs at 11:00 and 12:00, point
				// 11:30. This adds the differential and the full, and the loop below adds the
				// 11:00 and 12:00 logs.
				selectedBackups.add(lastDiffBackupBeforePoint);
				selectedBackups.add(lastFullBackupBeforePoint);
				selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
			}

			// Add logs from diff, if diff in user selection 
			if (firstLogBackupAfterPoint != null && lastDiffBackupBeforePoint != null && selectedBackups.contains(lastDiffBackupBeforePoint)) {
				// exclude diff. backup and only add logs backups
				for (BackupInfo backup : backupsSet) {
					// Only logs are added, from just after the differential up to and including
					// the first log after the point; that log itself matches through isDateEquals.
					if (backup.getStartDatetime().after(lastDiffBackupBeforePoint.getStartDatetime())
							&& (backup.getStartDatetime().before(firstLogBackupAfterPoint.getStartDatetime())
									|| isDateEquals(backup.getStartDatetime(),
											firstLogBackupAfterPoint.getStartDatetime()))
							&& backup.getBackupType().equals(BackupType.TRANSACTION)) {
						selectedBackups.add(backup);
					}
				}

				selectedRestoreDbModel.getBackupsModel().setSelection(selectedBackups);
			}

		}
    }
    
    
    @Listen("onClick = #configureNetworkResiliencyButton")
    public void onClickConfigureResiliency(Event event) {
        // The resiliency dialog receives the wizard's restore model as its "restoreModel" argument
        // and edits it in a modal window.
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("restoreModel", wizardData.getRestoreModel());

        Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/backup/resiliencySettingsDialog.zul", null, valueMap);
        window.doModal();
    }

    @Listen("onClick = #encryptionButton")
    public void onClickEncryptionButton(Event event) {
        Map<String, Object> valueMap = new HashMap<>();

        Set<BackupInfo> selectedBackups = selectedRestoreDbModel.getBackupsModel().getSelection();
        if(selectedBackups != null && !selectedBackups.isEmpty()) {
            // Only one backup goes to the password dialog: whichever one the selection set's
            // iterator returns first.
            BackupInfo selectedBackup =  selectedBackups.iterator().next();
            valueMap.put(SELECTED_BACKUP, selectedBackup);
            Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/restore/encryptionPasswordDialog.zul", null, valueMap);
            window.doModal();
        } else {
            // With nothing selected, the error is shown on the backup list and no dialog opens.
            throw new WrongValueException(backupSetsListbox, ELFunctions.getMessage("Labels.sql-safe-restore.choose-backup"));
        }
    }




    /**
     * The database listboxes of steps 3 to 6 all trigger this handler, but the value is always
     * read from the step 3 listbox, whose items hold map entries of restoreDbMap.
     */
    @Listen("onSelect = #selectedDbStep3Listbox, #selectedDbStep4Listbox, #selectedDbStep5Listbox, #selectedDbStep6Listbox")
    public void onSelectSelectedDbListbox(Event event) {
        Map.Entry selectedDb = (Map.Entry) selectedDbStep3Listbox.getSelectedItem().getValue();
        selectedRestoreDbModel = (RestRestoreDatabase) selectedDb.getValue();

        updatedUIForSelectedRestoreDbModel();
    }

    /**
     * Brings every view in line with selectedRestoreDbModel: the backup list sorted by start time,
     * the bindings, and the timeline events rebuilt from scratch.
     */
    private void updatedUIForSelectedRestoreDbModel() {
    	// Sorts the backup model in place, oldest first, so the list shows backups in
    	// chronological order.
    	Collections.sort(selectedRestoreDbModel.getBackupsModel(), new Comparator<BackupInfo>() {
            public int compare(BackupInfo b1, BackupInfo b2) {
                return b1.getStartDatetime().compareTo(b2.getStartDatetime());
            }
		});
        // Resets the restore-as name to the database name each time this runs, so any other value
        // set earlier is replaced.
        selectedRestoreDbModel.setRestoreAsName(selectedRestoreDbModel.getName());
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
    	
        binder.loadComponent(backupSetsListbox);
        
        // The old events are cleared first so the timeline never mixes backups from two databases.
        backupDatesModel.clear();

        for (BackupInfo backupInfo : selectedRestoreDbModel.getBackupsModel()) {
      		OccurEvent occurEvent = new OccurEvent();
       			occurEvent.setText(backupInfo.getBackupSetName()); 
       			occurEvent.setStart(backupInfo.getStartDatetime());
       			occurEvent.setDescription(backupInfo.getBackupSetGuid());
       			backupDatesModel.add(occurEvent);
        }
        
        binder.bindBean("backupDatesModel", backupDatesModel);
        
        // The bands and the timeline are reloaded after the events are rebound, so they show the
        // new database's backups.
        binder.loadComponent(bandInfoHour);
        binder.loadComponent(bandInfoDay);
        binder.loadComponent(backupDatesTimeline);

    }
    
    /**
     * True when the two times are less than a second apart and their seconds fields match.
     * Example: 10:00:00.200 and 10:00:00.900 differ by 700 ms and both have 0 seconds, so true;
     * 10:00:00.900 and 10:00:01.100 differ by only 200 ms but have 0 and 1 seconds, so false.
     */
    private boolean isDateEquals(Date date1, Date date2) {
        long absoluteDiff = Math.abs(date1.getTime() - date2.getTime());
        
        return absoluteDiff < ONE_SECOND 
        	    && date2.getSeconds() == date1.getSeconds();
    }

    /**
     * Reflects the restore model's verify-only setting, so the page can read it from its
     * expressions.
     */
    public boolean isVerifyChecked() {
        return wizardData.getRestoreModel().isVerifyOnly();
    }
   
}
