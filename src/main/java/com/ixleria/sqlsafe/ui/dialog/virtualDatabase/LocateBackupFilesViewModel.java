/*
 * Runs a modal dialog that shows one backup's stripe set and lets the user supply the file for
 * each stripe on a remote SQL Server instance. show passes the listener, backup bundle and
 * instance id as execution arguments, and afterCompose reads them, loads default backup
 * preferences, fills the header labels from the first backup and builds one row per stripe. Paths
 * that are typed in or picked through the browse dialog first pass a file access check, which may
 * open a credentials dialog. They then go to a server task that is polled until it returns the
 * backups it found. Backups from the same stripe set replace their rows, and OK or Cancel detaches
 * the window and reports to the listener.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase;

import com.ixleria.cwf.model.Product;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupDownloadTaskStatus;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfoWrapper;
import com.ixleria.sqlsafe.data.virtualDatabase.StripedFile;
import com.ixleria.sqlsafe.enumerations.DialogActionResult;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFileDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.BackupInfoBundle;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.auth.Credentials;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class LocateBackupFilesViewModel implements BrowseForFileDialogViewModel.DialogListener {
	private static final String ZUL_URL = "parts/dialogs/virtualDatabase/locateBackupFiles.zul";
	private static final String DIALOG_LISTENER_ARG = "dialog_listener_arg";
	private static final String BACKUP_INFO_BUNDLE_ARG = "backup_info_bundle_arg";
	private static final String INSTANCE_ID_ARG = "instance_id_arg";
	/**
	 * Regular expression for a literal pipe, since String.split takes a regex; "a.bak|b.bak"
	 * splits into the two paths "a.bak" and "b.bak".
	 */
	private static final String DELIMITER = "\\|";

	private Component window;
	private DialogListener listener;

	private BackupInfoBundle backupInfoBundle;
	private Integer instanceId;

	private String instanceName;
	private String databaseName;
	private String type;
	private String date;
	private String backupPath;


	/**
	 * One row per stripe file, indexed by stripe file number starting at 0; rows start without a
	 * backup and are replaced as files are located.
	 */
	private ListModelList<StripedFile> stripedFileLML = new ListModelList<>();
	private BackupInfo backupInfo;
    /**
     * Stays true unless a file access check fails or the credentials dialog is cancelled;
     * updateStripedFileLML stops early while it is false.
     */
    private boolean credsOkToProceed = true;
    /**
     * Left null when the default access works; otherwise they hold the credentials that passed the
     * check, and they are sent to the download task with the password encrypted.
     */
    private String fileAccessUsername;
    private String fileAccessPassword;
    private BackupPreferences defaultBackupPreferences;

	private boolean wasGetBackupsTaskCancelled;

	/**
	 * Written by DownloadBackupsTaskHandler and read by downloadBackupsFromRemoteInstance right
	 * after it returns; currentPaths is set before each download so the handler knows which files
	 * to scan.
	 */
	private List<BackupInfo> downloadedBackups = Collections.emptyList();
	private List<Exception> exceptionsDuringDownload = new ArrayList<>();
	private List<String> currentPaths = Collections.emptyList();
	
	@Wire
	private Textbox backupFilePathTb;

	/**
	 * Fails fast on a null bundle because afterCompose and initializeBackupInformation read its
	 * first element without a check. The instance id is boxed into the argument map and arrives as
	 * an Integer in afterCompose.
	 */
	public static void show(final DialogListener listener, final BackupInfoBundle backupInfoBundle, int instanceId) {
		if (backupInfoBundle == null) {
			throw new RuntimeException(" backupInfoList must not be null! ");
		}

		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put(DIALOG_LISTENER_ARG, listener);
		args.put(BACKUP_INFO_BUNDLE_ARG, backupInfoBundle);
		args.put(INSTANCE_ID_ARG, instanceId);

		Window window = (Window) Executions.createComponents(ZUL_URL, null, args);
		window.doModal();
	}

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component window, @ExecutionArgParam(DIALOG_LISTENER_ARG) DialogListener listener,
							 @ExecutionArgParam(BACKUP_INFO_BUNDLE_ARG) BackupInfoBundle backupInfoBundle, @ExecutionArgParam(INSTANCE_ID_ARG) Integer instanceId) {
		// Wiring must come first so backupFilePathTb is set before any command touches it.
		Selectors.wireComponents(window, this, false);
		this.window = window;
		this.listener = listener;
		this.backupInfoBundle = backupInfoBundle;
		this.instanceId = instanceId;
		// Preferences are loaded before any path is checked because checkAccess falls back to
		// their impersonation user name and password.
		getDefaultBackupPrefernces();
		initializeBackupInformation();
		// Must follow initializeBackupInformation, which sets the backupInfo whose stripe child
		// count sizes the list.
		initializeStripedFileLML();
	}

	@Command
	public void onOk() {
		if (window != null) {
			window.detach();
		}
		if (listener != null) {
			// One entry per row in stripe order, including rows that were already filled when the
			// dialog opened.
			List<BackupInfo> resultBackupInfoList = new ArrayList<>();
			for (StripedFile stripedFile : stripedFileLML) {
				resultBackupInfoList.add(stripedFile.getBackupInfo());
			}
			listener.onLocateBackupClose(DialogActionResult.OK, new BackupInfoBundle(resultBackupInfoList));
		}
	}

	@Command
	public void onCancel() {
		if (window != null) {
			window.detach();
		}
		// Cancelling always shows an error naming the database, instance and backup date before
		// the listener hears of it, and the listener gets a null bundle.
		WebUtil.showErrorBoxWithTitle("Labels.sql-safe.scanning-backup-files", "Labels.sql-safe.backup-of-database-is-not-valid", new Object[] {databaseName, instanceName, date });
		if (listener != null) {
			listener.onLocateBackupClose(DialogActionResult.CANCEL, null);
		}
	}

	@Command
	public void onBrowse() {
		backupFilePathTb.clearErrorMessage();
		// The chosen paths come back later through onBrowseOk, not from this call.
		BrowseForFileDialogViewModel.showForRemoteInstance(this, true, instanceId, backupFilePathTb.getText());
	}

	@Command
	public void onAdd() {
		// A null or empty path marks the textbox with a required-input error instead of scanning.
		if (backupPath != null && !backupPath.isEmpty()) {
			List<String> backupPathList = Arrays.asList(backupPath.split(DELIMITER));
			updateStripedFileLML(backupPathList);
		} else {
			throw new WrongValueException(backupFilePathTb, ELFunctions.getMessage("Labels.sql-safe.filename-input-is-required"));
		}
	}

	@Override
	public void onBrowseOk(List<String> paths) {
		// An empty selection leaves the rows alone, but the path field is cleared and the binder
		// notified either way.
		if (!paths.isEmpty()) {
			updateStripedFileLML(paths);
		}
		backupPath = "";
		BindUtils.postNotifyChange(null, null, this, "backupPath");
	}

	/**
	 * Recomputed whenever stripedFileLML is notified; OK stays disabled while any row still shows
	 * the missing data set label as its file name.
	 */
	@DependsOn({"stripedFileLML"})
	public boolean isOkButtonDisabled() {
		for (StripedFile stripedFile : stripedFileLML) {
			if (stripedFile.getFileName().equals(ELFunctions.getLabel("Labels.sql-safe.missing-data-set-information"))) {
				return true;
			}
		}
		return false;
	}


	private void initializeBackupInformation() {
		// The first backup of the bundle drives the labels and defines the stripe set that located
		// files must match.
		backupInfo = backupInfoBundle.getBackupInfoList().get(0);

		//Initializing Labels
		instanceName = backupInfo.getSqlServerName();
		databaseName = backupInfo.getDatabaseName();
		type = backupInfo.getBackupType().getLabel();
		date = backupInfo.getStartDatetime().toString();
	}

	private void initializeStripedFileLML() {
		// A backup with two stripe children has three files, so rows get sequence numbers 1, 2 and
		// 3 at indexes 0, 1 and 2.
		int allStripedFiles = backupInfo.getNumberOfStripeChildren() + 1;
		for(int sequenceNumber = 1; sequenceNumber < allStripedFiles + 1; sequenceNumber++) {
			stripedFileLML.add(new StripedFile(sequenceNumber, null));
		}
		for (BackupInfo backupInfo : backupInfoBundle.getBackupInfoList()) {
			// Known backups overwrite their placeholder row; a backup with stripe file number 1
			// lands at index 1 with sequence number 2.
			StripedFile stripedFile = new StripedFile(backupInfo.getStripeFileNumber() + 1, backupInfo);
			stripedFileLML.set(backupInfo.getStripeFileNumber(), stripedFile);
		}
	}


	//We Process the Path found by the Open file Dialog , and add them to the correct Striped File in the
	// ListModelList
	private void updateStripedFileLML(List<String> paths) {
		// When access fails, checkAccess may open a credentials dialog and leave the flag false; a
		// later successful retry only stores the credentials, so the paths have to be added again.
		checkAccess(paths);
		if (!credsOkToProceed) {
			return;
		}
		currentPaths = paths;
		// Blocks the request until the remote task finishes or fails.
		List<BackupInfo> backupInfoList = downloadBackupsFromRemoteInstance();
		List<BackupInfo> validBackupInfoList = getValidBackupInfoList(paths, backupInfoList);

		if (!validBackupInfoList.isEmpty()) {
			List<BackupInfo> stripedBackupInfoList = new ArrayList<>();
			//ensure that the backup set from which we select the file match our current backup set
			for (BackupInfo backupInfo : validBackupInfoList) {
				// Only backups from the same stripe set as the dialog's backup are accepted;
				// others are dropped without a message unless none remain.
				if (this.backupInfo.getStripeSetGuid().equals(backupInfo.getStripeSetGuid()))
				{
					stripedBackupInfoList.add(backupInfo);
				}
			}

			//WE add the selected file to our Data Model in the correct position
			if(!stripedBackupInfoList.isEmpty()) {
				for (BackupInfo backupInfo : stripedBackupInfoList) {
					// Each accepted backup replaces the row at its stripe file number, so adding
					// the same stripe twice keeps the last one.
					stripedFileLML.set(backupInfo.getStripeFileNumber(), new StripedFile(backupInfo.getStripeFileNumber() + 1, backupInfo));
				}
				// Needed so the grid and isOkButtonDisabled are refreshed.
				BindUtils.postNotifyChange(null, null, this, "stripedFileLML");
			} else {
				WebUtil.showErrorBoxWithTitle("Labels.sql-safe.locate-backup-files", "Labels.sql-safe.file-does-not-contain-data");
			}
		} else {
			//if no valid files are found
			WebUtil.showErrorBoxWithTitle("Labels.sql-safe.ixleria-sql-virtual-database", "Labels.sql-safe.no-valid-file-names-found");
		}
	}

	private List<BackupInfo> getValidBackupInfoList(List<String> paths, List<BackupInfo> backupInfoList) {
		List<BackupInfo> backupObjectsList = new ArrayList<>();
		// Null or empty results give an empty list, which updateStripedFileLML reports as no valid
		// file names.
		if (backupInfoList != null && !backupInfoList.isEmpty()) {
			for ( BackupInfo backupInfo : backupInfoList) {
				// Keeps only entries that BackupInfoListHelper accepts as backup objects.
				if (BackupInfoListHelper.isBackupObject(backupInfo)) {
					backupObjectsList.add(backupInfo);
				}
			}
			return backupObjectsList;
		}
		return backupObjectsList;
	}

	public ListModelList<StripedFile> getStripedFileLML() {
		return stripedFileLML;
	}

	public void setStripedFileLML(ListModelList<StripedFile> stripedFileLML) {
		this.stripedFileLML = stripedFileLML;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}


	/**
	 * Returns false only when the access check also fails with the default impersonation
	 * credentials and the credentials dialog was opened; a null or empty list skips the check.
	 */
	public boolean checkAccess(List<String> file) {
        List<Long> instanceId = new ArrayList<>();
        instanceId.add(this.instanceId.longValue());

        if (file != null && !file.isEmpty() && instanceId != null && !instanceId.isEmpty()) {
            FileLocationCredentials credentials = new FileLocationCredentials();
            credentials.setFileName(file);
            credentials.setInstanceId(instanceId);

            // Without access, the impersonation credentials from the backup preferences are tried
            // before the user is asked.
            if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
                credentials.setUserName(defaultBackupPreferences.getImpersonationUserName());
                credentials.setPassword(defaultBackupPreferences.getImpersonationPassword());
                return checkAccessAndOpenDialog(credentials, null);
            } else {
                // Direct access needs no credentials, so any stored ones are cleared and the
                // download task gets empty strings.
                this.fileAccessUsername = null;
                this.fileAccessPassword = null;
                this.credsOkToProceed = true;
            }
        }

        // Reached when access succeeded or the check was skipped; a false flag left by an earlier
        // failed or cancelled attempt then marks the textbox with an authorization error.
        if(!credsOkToProceed) {
            throw new WrongValueException(backupFilePathTb, ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
        }
        return true;
    }


    /**
     * A null window means the first attempt, which opens the credentials dialog on failure. A
     * window means a retry from that dialog, which stays open on failure and is closed on success.
     * In both cases the flag and stored credentials follow the result.
     */
    public boolean checkAccessAndOpenDialog(FileLocationCredentials credentials, Window x) {
        if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
           this.credsOkToProceed = false;
            if(x == null) {
                FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
            }
            return false;
        } else {
            this.credsOkToProceed = true;
            if(x != null) {
                x.detach();
            }
            this.fileAccessUsername = credentials.getUserName();
            this.fileAccessPassword = credentials.getPassword();
            return true;
        }
    }

    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {

        // Sets the could-not-connect message before checking, so it remains visible if the retry
        // fails and the dialog stays open; on success the dialog is detached.
        @Override
        public void onOk(FileLocationCredentials _credentials, Window x) {
            ((Label) x.getFellow("displayMessageText")).setValue(ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
            ((Label) x.getFellow("displayMessageText")).applyProperties();
            checkAccessAndOpenDialog(_credentials, x);
       }

        // Cancelling leaves the flag false, so updateStripedFileLML keeps returning early until a
        // later check succeeds.
        @Override
        public void onCancel(FileLocationCredentials credentials) {
         credsOkToProceed = false;
         WebUtil.showErrorBoxWithAccessDeniedMessage("", ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));

        }
    };

    /**
     * A service failure only shows an error box and leaves the preferences null.
     */
    private void getDefaultBackupPrefernces() {
        try {
            defaultBackupPreferences = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getBackupPreferences();
        } catch (ServiceException ex) {
            WebUtil.showErrorBox(ex, "Labels.sql-safe.failed-to-load-default-backup-options", new Object[0]);
        }
    }




	private List<BackupInfo> downloadBackupsFromRemoteInstance() {
		try {

			// The current product is read from the desktop and the user's credentials from the
			// session, and both are passed to every service call.
			final Product currentProduct = (Product)window.getPage().getDesktop().getAttribute("currentProduct");
			final Credentials credentials = SessionUtil.getCurrentUserCredentials();
			List<BackupInfo> result = new ArrayList<>();
			DownloadBackupsTaskHandler handler = new DownloadBackupsTaskHandler(credentials, currentProduct);


			// The handler runs synchronously on this thread with an empty event, and its results
			// arrive through the shared fields.
			handler.onEvent(new Event(""));

			// Only the first recorded exception is shown, and the result is still built from
			// downloadedBackups.
			if (CollectionUtils.isNotEmpty(exceptionsDuringDownload)) {
				WebUtil.showErrorBox(true, exceptionsDuringDownload.get(0), "Labels.sql-safe.failed-to-databases", new Object[0]);
			}
			if (CollectionUtils.isNotEmpty(downloadedBackups)) {
				result.addAll(downloadedBackups);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts a server task that scans currentPaths on the instance, then polls it by the returned
	 * guid and stores either the backups found or the failure.
	 */
	private class DownloadBackupsTaskHandler implements EventListener<Event> {
		private Credentials credentials;
		private Product currentProduct;

		public DownloadBackupsTaskHandler(Credentials credentials, Product currentProduct) {
			this.credentials = credentials;
			this.currentProduct = currentProduct;
		}

		public void onEvent(Event event) throws Exception {
			exceptionsDuringDownload.clear();
			try {
				// Results from an earlier add are dropped so that a failed run contributes
				// nothing.
				if (CollectionUtils.isNotEmpty(downloadedBackups)) {
					downloadedBackups.clear();
				}
				String guid = "";
				if (fileAccessUsername != null && fileAccessPassword != null) {
					 guid = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().runGetBackupsFromFolderTask(this.currentProduct,
							this.credentials, instanceId, currentPaths, fileAccessUsername, EncryptionHelper.quickEncrypt(fileAccessPassword));
				} else {
					 guid = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().runGetBackupsFromFolderTask(this.currentProduct,
							this.credentials,instanceId,  currentPaths, "", "");
				}

				BackupDownloadTaskStatus currentStatus;
				// Polls every two seconds while the status is neither FINISHED, FAILED nor
				// CANCELLED, with no count or time limit.
				while (!wasGetBackupsTaskCancelled) {
					BackupInfoWrapper downloadResult = ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().
							getBackupsFromFolder(this.currentProduct, this.credentials, guid);
					currentStatus = downloadResult.getTaskStatus();
					switch (currentStatus) {
						default:
							Thread.currentThread();
							Thread.sleep(2000L);
							break;
						case FINISHED:
							downloadedBackups = downloadResult.getDownloadedBackups();
							return;
						case FAILED:
						case CANCELLED:
							// Failed and cancelled tasks become a ServiceException carrying the
							// server's message, which is recorded below rather than thrown to the
							// caller.
							throw new ServiceException("The Azure Download Task didn't complete with the following error: " + downloadResult.getErrorMessage());
					}
				}
			} catch (ServiceException e) {
				exceptionsDuringDownload.add(e);
			}
		}
	}

	/**
	 * Receives OK with a bundle holding one entry per stripe row, or CANCEL with null.
	 */
	public interface DialogListener {

		void onLocateBackupClose(DialogActionResult result, final BackupInfoBundle backupInfoBundle);                                                                      
	}
}
