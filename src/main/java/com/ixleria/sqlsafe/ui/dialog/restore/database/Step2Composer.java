/*
 * Drives the backup-source step of a database-restore wizard: the user picks where backups come
 * from (repository, local file system, a target server path, TSM tape storage, S3-style cloud
 * buckets or Azure blob storage) on tabs, and the composer loads file and database lists for that
 * source. initialize() reads shared wizard data from the current execution and binds the models,
 * validate() checks the selected tab and file-access credentials, and save() builds a
 * BackupSourceInfo, fetches backup sets, groups them per database and writes a RestRestoreDatabase
 * map back into the wizard data. Access checks share the credsOkToProceed flag, and the Azure
 * download runs through a session event queue with a polling handler and a modal progress window.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Setting;
import com.ixleria.cwf.ui.dialogs.CustomMessageBox;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.AzureCloudSettings;
import com.ixleria.sqlsafe.data.CloudSettings;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.admin.BackupPreferences;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupDownloadTaskStatus;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfoWrapper;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupLocation;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupSourceInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.CustomSetting;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseCore;
import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.InstanceCore;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.RestorableDatabaseRecoveryStateEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.RestoreSourceOriginEnum;
import com.ixleria.sqlsafe.enumerations.SectorType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.service.rest.EncryptionHelper;
import com.ixleria.sqlsafe.ui.admin.dialogs.BrowseForFileDialogViewModel;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.VersionComparator;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.auth.Credentials;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelMap;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * ZK composer for the step's Div; it implements the wizard step callbacks and also serves as the
 * browse-dialog listener for the local file-system path, while the target-server path uses its own
 * inner listener.
 */
public class Step2Composer extends SelectorComposer<Div> implements
		IWizardStep, BrowseForFileDialogViewModel.DialogListener {
	/**
	 * Inclusive TSM port bounds checked in validate and fetchTSMStripedChildFiles: 999 and 32768
	 * are rejected, 1000 and 32767 accepted.
	 */
	private static final int MIN_SERVER_PORT = 1000;
	private static final int MAX_SERVER_PORT = 32767;
	/**
	 * Ten years of 365 days in milliseconds: 10 * 365 * 24 * 3600 * 1000 = 315,360,000,000; leap
	 * days are not counted, so the resulting "from" date is a few days short of ten calendar
	 * years.
	 */
	private static final long LAST_TEN_YEARS = 10L * 365L * 24L * 3600L * 1000;
	/**
	 * Applied only in addFileSystemPathButton, against the whole textbox value, so a ';'-joined
	 * list of several paths counts as one string.
	 */
	private static final int MAX_PATH_LENGTH = 255;
	/**
	 * Appended to TSM striped child file names for display and for the child path settings built
	 * in loadBackupSets.
	 */
	private static final String SAFE_EXTENSION = ".safe";
	/**
	 * Name of the session-scoped event queue used to run the Azure backup download off the
	 * request.
	 */
	private static final String AZURE_DOWNLOAD_STATUS_EVENT = "azure.download.status.event";
	private static final String MESSAGEBOX_INFORMATION = "/images/info_white.svg";

	public static final String CONFIRMATION_DIALOG_URL = "/dialogs/confirmationDialog.zul";
	/**
	 * Separator used both to join browsed paths into one textbox value and to split that value
	 * again in initializeBackupFilesInfo.
	 */
	public static final String FILE_SEPERATOR = ";";

	@Wire
	private Combobox browseInstanceFromCombobox;

	@Wire
	private Tabbox backupsLocationTabbox;

	@Wire
	private Tab repositoryTab;

	@Wire
	private Tab fileSystemTab;

	@Wire
	private Tab targetServerTab;

	@Wire
	private Tab tivoliStorageTab;

	@Wire
	private Tab amazonS3CloudTab;

	@Wire
	private Tab azureBlobCloudTab;

	@Wire
	private Label fileSystemAgentNameLabel;

	@Wire
	private Label targetServerAgentNameLabel;

	@Wire
	private Label tivoliStorageAgentNameLabel;

	@Wire
	private Combobox repositorySqlServerCombobox;

	@Wire
	private Listbox restorableDbListbox;

	@Wire
	private Textbox fileSysPathTextbox;

	@Wire
	private Textbox targetServerPathTextbox;

	@Wire
	private Textbox tivoliClientOptionFileTextbox;

	@Wire
	private Textbox tivoliNodeNameTextbox;

	@Wire
	private Textbox tivoliNodePasswordTextbox;

	@Wire
	private Textbox tivoliServerAddressTextbox;

	@Wire
	private Intbox tivoliServerPortIntbox;

	@Wire
	private Textbox tivoliStoragePathTextbox;

	@Wire
	private Button fetchTSMStripedChildFilesButton;

	@Wire
	private Button browseFileSystemPathButton;

	@Wire
	private Button browseFileSystemPathForTargetButton;

	@Wire
	private Button addTargetServerPathButton;

	@Wire
	private Hlayout filesSysPathHlayout;

	@Wire
	private Hlayout filesServerPathHlayout;

	@Wire
	private Listbox filesSysPathListbox;

	@Wire
	private Listbox tsmStripedChildFilesListbox;

	@Wire
	private Listbox filesServerPathListbox;

	@Wire
	private Listheader filesSysPathListHeader;

	@Wire
	private Listheader tsmStripedChildFilesHeader;

	@Wire
	private Listheader filesServerPathListHeader;

	@Wire
	private Vlayout azureVlayout;

	@Wire
	private Vlayout azureUnsupportedAgent;

	@Wire
	private Vlayout tsmStripedUnsupportedAgent;

	@Wire
	private Label tsmStripedUnsupportedAgentLabel;

	@Wire
	private Label azureUnsupportedAgentLabel;

	@Wire
	private Textbox tbAzureContainerName;

	@Wire
	private Textbox tbAzureAccountName;

	@Wire
	private Textbox tbAzureAccessKey;

	@Wire
	private Listbox lbAzureRestoreFiles;

	@Wire
	private Listbox lbAzureRestoreDatabases;

	@Wire
	private Label invisibleErrorBox;

	@Wire
	private Textbox tbCloudBucketName;

	@Wire
	private Textbox tbCloudSecretKey;

	@Wire
	private Textbox tbCloudAccessKey;

	@Wire
	private Combobox cbCloudRegion;

	@Wire
	private Listbox lbCloudRestoreFiles;

	@Wire
	private Listbox lbCloudRestoreDatabases;

	@Wire
	private Intbox ibFileSize;

	@Wire
	private Radiogroup sectorTypesRG;

	@Wire
	private Radio publicCloudRadio;

	@Wire
	private Radio govCloudRadio;

	/**
	 * Set to the clicked button when the local browse dialog is opened.
	 */
	private Button browseButton;

	/**
	 * Set to the clicked button when the target-server browse is started.
	 */
	private Button browseForTargetButton;

	FileLocationCredentials credentials = new FileLocationCredentials();

	/**
	 * Loaded from the administration service in initialize; null if that load failed. The
	 * sector-type radios write into it, and the Azure listing and download calls pass it to the
	 * service.
	 */
	private AzureCloudSettings azureCloudSettings;

	/**
	 * Azure file names listed from the container; its selection decides which files the Azure
	 * database lookup and save use.
	 */
	private ListModelList<String> azureFilesModelList = new ListModelList<>();

	/**
	 * A set model, so a database name reported by several backup sets appears once; multiple
	 * selection is switched on in initialize.
	 */
	private ListModelSet<String> azureDatabasesModelList = new ListModelSet<>();

	/**
	 * S3 settings from the administration service; the region combobox writes its selection into
	 * it.
	 */
	private CloudSettings cloudSettings;

	private ListModelList<String> cloudRegionsModelList = new ListModelList<>();

	private ListModelList<String> cloudFilesModelList = new ListModelList<>();

	private ListModelSet<String> cloudDatabasesModelList = new ListModelSet<>();

	/**
	 * File rows shown under the target-server path: each browsed file name followed by the
	 * service's entries with the extension appended.
	 */
	private ListModelList<String> filesServerPathListModel = new BindingListModelList<String>(
			new ArrayList<String>(), false);

	/**
	 * Same content as the server list but for the local file-system tab.
	 */
	private ListModelList<String> filesSysPathListModel = new BindingListModelList<String>(
			new ArrayList<String>(), false);

	/**
	 * Databases of the instance currently chosen in the repository combobox; refilled from
	 * instanceBackupsMap on each change.
	 */
	private ListModelList<DatabaseCore> restorableDbModel = new BindingListModelList<DatabaseCore>(
			new ArrayList<DatabaseCore>(), false);

	/**
	 * Restorable databases grouped per instance. Keys are ordered and matched by
	 * InstanceCoreComparator, so two InstanceCore objects the comparator treats as equal share one
	 * list.
	 */
	private Map<InstanceCore, List<DatabaseCore>> instanceBackupsMap = new TreeMap<InstanceCore, List<DatabaseCore>>(
			new InstanceCoreComparator());

	/**
	 * TSM rows: the master file name followed by each striped child file with the .safe suffix.
	 */
	private ListModelList<String> tsmStripedChildFilesModel = new BindingListModelList<String>(
			new ArrayList<String>(), false);

	/**
	 * Result of save(): one RestRestoreDatabase per database name, rebuilt from
	 * databaseBackupSetsMap and handed to the wizard data.
	 */
	private ListModelMap<String, RestRestoreDatabase> restoreDbMap = new BindingListModelMap<String, RestRestoreDatabase>(
			new HashMap<String, RestRestoreDatabase>(), false);

	/**
	 * Backup sets grouped by database name; filterUnselectedDatabasesInCloudMode may replace this
	 * field with a new, filtered model.
	 */
	private ListModelMap<String, List<BackupInfo>> databaseBackupSetsMap = new BindingListModelMap<String, List<BackupInfo>>(
			new HashMap<String, List<BackupInfo>>(), false);

	/**
	 * Child file names returned by the last striped-file fetch; loadBackupSets turns them into
	 * child path settings when the TSM tab is saved.
	 */
	List<String> tsmChildFilesList = new ArrayList<String>();

	private RestoreComposer.WizardData wizardData;

	/**
	 * Options passed in through the wizard (such as databaseName and instanceName); stays an empty
	 * map when none were given, so containsKey and get never see null.
	 */
	private Map<String, Object> args = new HashMap<String, Object>();

	private Restore restoreModel;

	private ManagedInstance selectedInstance;

	private ManagedInstance localInstance;

	private AnnotateDataBinder binder;

	/**
	 * Looked up in session scope and created on first use, so every composer in the same session
	 * shares this queue.
	 */
	private final EventQueue<Event> azureEventQueue = EventQueues.lookup(
			AZURE_DOWNLOAD_STATUS_EVENT, EventQueues.SESSION, true);

	private Window azureDownloadWindow;

	/**
	 * Written by AzureDownloadHandler when the server task finishes; read by the queue callback
	 * and by loadBackupSets to avoid a second fetch.
	 */
	private List<BackupInfo> azureBackupSetsForDb;

	/**
	 * Polled by AzureDownloadHandler on each loop pass; true stops the polling.
	 */
	private boolean wasAzureDownloadCancelled;

	/**
	 * Service failures collected by the download handler so the UI thread can report the first one
	 * after the modal window.
	 */
	private List<Exception> exceptionsDuringDownload = new ArrayList<>();

	/**
	 * One BackupLocation per path handled by the last initializeBackupFilesInfo; cleared at its
	 * start, so a failed load can leave it partly filled. validate and loadBackupSets read it.
	 */
	private List<BackupLocation> tempBackupLocation = new ArrayList<>();

	/**
	 * Outcome of the latest access check; starts true and is set false whenever a check fails or
	 * the credentials dialog is cancelled.
	 */
	private boolean credsOkToProceed = true;
	/**
	 * True only while browseFileSystemPathForTargetButton runs checkAccess, switching the checks
	 * from child-file access to directory access with the default preference credentials.
	 */
	private boolean checkAccessForDirectory = false;
	/**
	 * Null when loading the preferences failed in initialize; checkAccess reads it in directory
	 * mode.
	 */
	private BackupPreferences defaultBackupPreferences;

	@Override
	public void doAfterCompose(Div comp) throws Exception {
		// The binder is created only after the superclass wires the components; initialize depends
		// on it, so it must run after this method.
		super.doAfterCompose(comp);
		binder = new AnnotateDataBinder(comp);
	}

	@Override
	public void initialize() {
		// The wizard stores its shared data as an attribute of the current execution; save()
		// writes the updated object back under the same key.
		wizardData = (RestoreComposer.WizardData) Executions.getCurrent().getAttribute(
				"restoreDatabaseWizardDataModel");

		restoreModel = wizardData.getRestoreModel();
		selectedInstance = wizardData.getSelectedInstance();
		localInstance = wizardData.getLocalInstance();
		// When the version helper returns true for ("8.3", agent version), the Azure panel and the
		// TSM fetch button are hidden and both "unsupported agent" messages are shown instead.
		if(isVersionGreaterOrEqual("8.3", selectedInstance.getBackupAgentCurrentVersion())) {
			azureVlayout.setVisible(false);
			fetchTSMStripedChildFilesButton.setVisible(false);
			azureUnsupportedAgent.setVisible(true);
			tsmStripedUnsupportedAgent.setVisible(true);
			// String.replace swaps every "X" in the message text for the agent version.
			tsmStripedUnsupportedAgentLabel.setValue(ELFunctions.getMessage("Labels.sql-safe-backup.backup-agent-tsm-striped-unsupported")
					.replace("X",selectedInstance.getBackupAgentCurrentVersion()));
			azureUnsupportedAgentLabel.setValue(ELFunctions.getMessage("Labels.sql-safe-backup.backup-agent-microsoft-azure-unsupported")
					.replace("X",selectedInstance.getBackupAgentCurrentVersion()));

		}
		try {
			// On failure an error box is shown and defaultBackupPreferences stays null.
			defaultBackupPreferences = ServiceFactoryProducer
					.getServiceFactory().getAdministrationService()
					.getBackupPreferences();
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e,
							"Labels.sql-safe.failed-to-load-default-backup-options");
		}

		// Multiple selection must be on before the models are bound, so the list boxes allow
		// several checked rows.
		cloudDatabasesModelList.setMultiple(true);
		azureDatabasesModelList.setMultiple(true);
		restorableDbModel.setMultiple(true);
		// loadCloudSettings must run before loadCloudRegions, which preselects the region stored
		// in cloudSettings.
		loadInstanceInfo();
		loadCloudSettings();
		loadAzureSettings();
		loadCloudRegions();

		// The wizard's arguments replace the default map only when non-empty.
		if (MapUtils.isNotEmpty(wizardData.getArgs())) {
			this.args = wizardData.getArgs();
		}

		// Add the variables in the view model to the binding annotation
		// This method is required to make the updates work
		binder.bindBean("restoreModel", restoreModel);
		// Each name given here must match the name used in the page's binding annotations, or the
		// bound component shows nothing.
		binder.bindBean("restorableDbModel", restorableDbModel);
		binder.bindBean("filesSysPathListModel", filesSysPathListModel);
		binder.bindBean("tsmStripedChildFilesModel", tsmStripedChildFilesModel);
		binder.bindBean("filesServerPathListModel", filesServerPathListModel);
		binder.bindBean("cloudSettings", cloudSettings);
		binder.bindBean("azureCloudSettings", azureCloudSettings);
		binder.bindBean("cloudRegionsModelList", cloudRegionsModelList);
		binder.bindBean("cloudFilesModelList", cloudFilesModelList);
		binder.bindBean("cloudDatabasesModelList", cloudDatabasesModelList);
		binder.bindBean("azureFilesModelList", azureFilesModelList);
		binder.bindBean("azureDatabasesModelList", azureDatabasesModelList);
		// Pushes every bound bean into its components once all models are filled.
		binder.loadAll();

	}

	@Override
	public void validate() {
		// Only the first failing check per tab is recorded; its component receives the
		// WrongValueException thrown after the tab checks.
		Component componentForFocus = null;
		String errorMessage = null;
		Component accessErrorComponent = null;
		// getSelectedTab is dereferenced directly, so a tab must be selected when the wizard
		// validates.
		Tab currentTab = backupsLocationTabbox.getSelectedTab();
		if (currentTab.equals(repositoryTab)) {
			if (restorableDbListbox.getSelectedCount() == 0) {
				componentForFocus = restorableDbListbox;
				errorMessage = "Labels.sql-safe-restore.select-databases";
			}
		} else if (currentTab.equals(fileSystemTab)) {
			accessErrorComponent=fileSysPathTextbox;
			// A path typed but never loaded still fails, through the empty list model on the next
			// branch.
			if (fileSysPathTextbox.getValue().equals("")) {
				componentForFocus = fileSysPathTextbox;
				errorMessage = "Labels.sql-safe-restore.specify-path";
			} else if (filesSysPathListModel.isEmpty()) {
				componentForFocus = fileSysPathTextbox;
				errorMessage = "Labels.sql-safe-restore.backups-were-not-loaded";
			}
		} else if (currentTab.equals(targetServerTab)) {
			accessErrorComponent = targetServerPathTextbox;
			if (targetServerPathTextbox.getValue().equals("")) {
				componentForFocus = targetServerPathTextbox;
				errorMessage = "Labels.sql-safe-restore.specify-path";
			} else if (filesServerPathListModel.isEmpty()) {
				componentForFocus = targetServerPathTextbox;
				errorMessage = "Labels.sql-safe-restore.backups-were-not-loaded";
			}
		} else if (currentTab.equals(tivoliStorageTab)) {
			if (isEmpty(tivoliClientOptionFileTextbox)) {
				componentForFocus = tivoliClientOptionFileTextbox;
				errorMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
			} else if (isEmpty(tivoliNodeNameTextbox)) {
				componentForFocus = tivoliNodeNameTextbox;
				errorMessage = "Labels.sql-safe-restore.specify-node-name";
			} else if (isEmpty(tivoliNodePasswordTextbox)) {
				componentForFocus = tivoliNodePasswordTextbox;
				errorMessage = "Labels.UI.password-can-not-be-empty";
			} else if (isEmpty(tivoliServerAddressTextbox)) {
				componentForFocus = tivoliServerAddressTextbox;
				errorMessage = "Labels.sql-safe-restore.specify-server-address";
			} else if (tivoliServerPortIntbox.getValue() == null
					|| tivoliServerPortIntbox.getValue().equals("")) {
				componentForFocus = tivoliServerPortIntbox;
				errorMessage = "Labels.sql-safe-restore.specify-server-port";
			} else if (tivoliServerPortIntbox.getValue() < MIN_SERVER_PORT
					|| tivoliServerPortIntbox.getValue() > MAX_SERVER_PORT) {
				componentForFocus = tivoliServerPortIntbox;
				errorMessage = "Labels.sql-safe-backup.invalid-min-max-value-for-ports";
			} else {
				if (isEmpty(tivoliStoragePathTextbox)) {
					componentForFocus = tivoliStoragePathTextbox;
					errorMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
				}
			}
		} else if (currentTab.equals(amazonS3CloudTab)) {
			// isCloudSettingsValid throws itself for empty fields; selections are checked only
			// when it returns true.
			if (isCloudSettingsValid()) {
				if (Utils.getSingleSelectedItem(cloudFilesModelList) == null) {
					componentForFocus = lbCloudRestoreFiles;
					errorMessage = "Labels.sql-safe.select-files-to-restore";
				} else if (cloudDatabasesModelList.getSelection().size() == 0) {
					componentForFocus = lbCloudRestoreDatabases;
					errorMessage = "Labels.sql-safe.select-databases-to-restore";
				}
			}
		} else if (currentTab.equals(azureBlobCloudTab)) {
			// This records a generic error when the helper is false for (agent version, "8.3");
			// the Azure block below replaces it whenever settings are invalid or a selection is
			// missing, and otherwise it is what gets thrown.
			if(!isVersionGreaterOrEqual(selectedInstance.getBackupAgentCurrentVersion(), "8.3")) {
				componentForFocus = lbAzureRestoreFiles;
				errorMessage = "Labels.sql-safe.error";
			}
			// A false result (service rejected the settings) points the error at a hidden label,
			// since no single field is to blame.
			if (isAzureSettingsValid()) {
				if (Utils.getSingleSelectedItem(azureFilesModelList) == null) {
					componentForFocus = lbAzureRestoreFiles;
					errorMessage = "Labels.sql-safe.select-files-to-restore";
				} else if (azureDatabasesModelList.getSelection().size() == 0) {
					componentForFocus = lbAzureRestoreDatabases;
					errorMessage = "Labels.sql-safe.select-databases-to-restore";
				}
			} else {
				componentForFocus = (Component) invisibleErrorBox;
				errorMessage = "Labels.sql-safe-restore.invalid-azure-settings";
			}
		}

		// Throwing here stops validate before the access check below.
		if (componentForFocus != null) {
			throw new WrongValueException(componentForFocus,
					ELFunctions.getMessage(errorMessage));
		}

		// Only the file-system tabs need access checks; the master paths come from the last
		// successful initializeBackupFilesInfo.
		if (currentTab.equals(fileSystemTab) || currentTab.equals(targetServerTab)) {
			List<String> files =new ArrayList<>();
			for (BackupLocation bLoc: tempBackupLocation) {
				files.add(bLoc.getMasterPath());
			}

			// checkAccess may open the credentials dialog and set credsOkToProceed to false; an
			// empty list leaves the flag unchanged.
			checkAccess(files);

			if(!credsOkToProceed) {
				throw new WrongValueException(accessErrorComponent,
						ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
			}
		}
	}

	/**
	 * Builds credentials for the given files on the selected instance. In normal mode it tries
	 * child-file access and, on failure, retries with the restore model's impersonation
	 * credentials through checkAccessAndOpenDialog; in directory mode it uses the default
	 * preference credentials. An empty or null file list changes nothing.
	 */
	private void checkAccess(List<String> files) {
		List<Long> instanceId=new ArrayList<Long>();
		instanceId.add((long) selectedInstance.getInstanceId());
		if (files != null && !files.isEmpty() && instanceId != null && !instanceId.isEmpty() ) {
			FileLocationCredentials credentials = new FileLocationCredentials();
			credentials.setFileName(files);
			credentials.setInstanceId(instanceId);
			// Normal mode: child files are checked without any user first.
			if ((!checkAccessForDirectory &&  !FileAccess.isDirectoryChildrenAccessPossible(credentials)) ) {

				credentials.setUserName(restoreModel.getImpersonationUserName());
				credentials.setPassword(restoreModel.getImpersonationPassword());
				checkAccessAndOpenDialog(credentials, null);
			}
			else if(checkAccessForDirectory) {
				credentials.setUserName(defaultBackupPreferences.getImpersonationUserName());
				credentials.setPassword(defaultBackupPreferences.getImpersonationPassword());
				if (!FileAccess.isDirectoryAccessPossible(credentials)) {
					checkAccessAndOpenDialog(credentials, null);
				} else {
					credsOkToProceed = true;
				}
			}
			else {
				// Access already possible, so no credentials are needed.
				credsOkToProceed = true;
			}
		}
	}

	@Override
	public void save() {
		// loadBackupSets must run first because it fills restoreDbMap and the model's backup
		// source; if it throws, nothing is written back to the wizard data.
		loadBackupSets();
		wizardData.setSelectedInstance(selectedInstance);
		wizardData.setRestoreModel(restoreModel);
		wizardData.setRestoreDbMap(restoreDbMap);
		// Re-stored so the next step reads the updated object from the execution.
		Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel",
				wizardData);
	}

	/**
	 * x is null on a first attempt from this composer and is the credentials window when retried
	 * from its OK button. On failure it clears credsOkToProceed and opens the dialog only on a
	 * first attempt, leaving an open dialog in place. On success it closes any dialog and stores
	 * the credentials in the restore model for later service calls.
	 */
	public void checkAccessAndOpenDialog(FileLocationCredentials credentials, Window x) {
		// Same two modes as checkAccess: child-file access normally, directory access while
		// checkAccessForDirectory is set.
		if((!checkAccessForDirectory && !FileAccess.isDirectoryChildrenAccessPossible(credentials))) {
			credsOkToProceed = false;
			if(x == null ) {
				FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
			}
				return;
		}
		else if(checkAccessForDirectory && !FileAccess.isDirectoryAccessPossible(credentials)) {
			credsOkToProceed = false;
			if(x == null ) {
				FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
			}
				return;
		}
		else {
			credsOkToProceed = true;
			if(x!=null) {
				x.detach();
			}
			// Stored even on a first-attempt success, which may write back the values that were
			// just read from the model.
			restoreModel.setImpersonationUserName(credentials.getUserName());
			restoreModel.setImpersonationPassword(credentials.getPassword());
		}
	}

	/**
	 * Receives the credentials dialog's buttons; OK retries with the entered values and Cancel
	 * leaves the step blocked.
	 */
	private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {

		@Override
		public void onOk(FileLocationCredentials _credentials, Window x) {

			((Label) x.getFellow("displayMessageText")).setValue(ELFunctions
					.getLabel("Messages.sql-safe.error-message.could-not-connect"));
			((Label) x.getFellow("displayMessageText")).applyProperties();
			checkAccessAndOpenDialog(_credentials, x);
		}

		@Override
		public void onCancel(FileLocationCredentials credentials) {
			// Keeps validate and the path loaders from proceeding after the dialog is dismissed.
			credsOkToProceed = false;
			WebUtil.showErrorBoxWithAccessDeniedMessage("",
					ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));
		}
	};

	/**
	 * Target-server counterpart of onBrowseOk: it fills the target path textbox and loads files
	 * for the selected instance as a remote path.
	 */
	private class TargetServerFilePathDialogListener implements BrowseForFileDialogViewModel.DialogListener {

		@Override
		public void onBrowseOk(List<String> paths) {
			// Each path is prepended, so ["a", "b"] gives "a;" then "b;a;", trimmed to "b;a"; an
			// empty list leaves "" and substring(0, -1) then throws.
			String allPaths = "";
			for (String path : paths) {
				allPaths = path + FILE_SEPERATOR + allPaths;
			}
			allPaths = allPaths.substring(0, allPaths.length() - 1);

			initializePathForLocalServer(paths.get(0));
			targetServerPathTextbox.setValue(allPaths);
			// true marks the path as remote for the service call and for which list model is
			// refreshed.
			initializeBackupFilesInfo(selectedInstance.getInstanceId(),
					allPaths, true, targetServerPathTextbox);

		}

		/**
		 * Returns false when the text is null, which sends the caller to the remote-browse branch.
		 */
		public boolean isFilePathEmpty() {

			return targetServerPathTextbox.getText() != null ? targetServerPathTextbox
					.getText().isEmpty() : false;
		}

		public String getPath() {
			return targetServerPathTextbox.getText();
		}
	}

	/**
	 * Called by the browse dialog opened from browseFileSystemPathButton; joins the chosen paths
	 * in reverse order as in the inner listener and loads them from the local instance.
	 */
	@Override
	public void onBrowseOk(List<String> paths) {
		String allPaths = "";
		for (String path : paths) {
			allPaths = path + FILE_SEPERATOR + allPaths;
		}
		allPaths = allPaths.substring(0, allPaths.length() - 1);

		initializePathForLocalServer(paths.get(0));
		fileSysPathTextbox.setValue(allPaths);
		initializeBackupFilesInfo(localInstance.getInstanceId(), allPaths, false,
				fileSysPathTextbox);
	}

	/**
	 * Preselects a tab and its content from wizard arguments, but only when a databaseName
	 * argument exists and the model already has a backup source whose origin chooses the tab.
	 */
	private void loadUIFromArgsOptions() {
		if (args.containsKey("databaseName")) {

			String databases = (String) args.get("databaseName");
			if (restoreModel.getBackupsSource() == null) {
				return;
			}
			RestoreSourceOriginEnum sourceOrigin = restoreModel
					.getBackupsSource().getSourceOriginValue();
			// The default label comes first and covers Repository and any origin not listed below.
			switch (sourceOrigin) {
			default:

				repositoryTab.setSelected(true);
				// Copied into a LinkedList because the list from Arrays.asList does not support
				// iterator removal.
				List<String> databasesList = new LinkedList<String>(
						Arrays.asList(databases.split(",")));
				for (Iterator<String> iterator = databasesList.iterator(); iterator
						.hasNext();) {
					String database = iterator.next();
					for (Listitem listitem : restorableDbListbox.getItems()) {
						// A list item without a DatabaseCore value ends the whole method, leaving
						// later names unselected.
						if (listitem.getValue() instanceof DatabaseCore) {
							DatabaseCore databaseCore = (DatabaseCore) listitem
									.getValue();
							if (databaseCore.getDatabaseName().equals(database)) {
								listitem.setSelected(true);
								// Removes the matched name; the inner loop still finishes over the
								// remaining items with the same name.
								iterator.remove();
							}
						} else
							return;
					}

				}

				break;
			case LocalFilesystem:

				fileSystemTab.setSelected(true);
				// Assumes the source has at least one file; get(0) throws on an empty list.
				if (restoreModel.getBackupsSource().getFiles().get(0)
						.getMasterPath() != null) {
					String masterPath = restoreModel.getBackupsSource()
							.getFiles().get(0).getMasterPath();
					fileSysPathTextbox.setText(masterPath);
					// addFileSystemPathButton decides local versus remote from which tab is
					// selected, so the tab must be selected before this call.
					addFileSystemPathButton(new Event(""));
				}
				break;
			case RemoteFilesystem:

				targetServerTab.setSelected(true);
				if (restoreModel.getBackupsSource().getFiles().get(0)
						.getMasterPath() != null) {
					String masterPath = restoreModel.getBackupsSource()
							.getFiles().get(0).getMasterPath();
					targetServerPathTextbox.setText(masterPath);
					addFileSystemPathButton(new Event(""));
				}
				break;

			// Tape and cloud tabs are only selected; their fields are not filled here.
			case Tape:

				tivoliStorageTab.setSelected(true);
				break;
			case AmazonCloud:

				amazonS3CloudTab.setSelected(true);
				break;
			case MicrosoftAzureCloud:

				azureBlobCloudTab.setSelected(true);
				break;
			}
		}
	}

	/**
	 * Shared by both add buttons; the selected tab decides which textbox and instance are used.
	 * Values longer than 255 characters or failing the absolute-path check are rejected with the
	 * path in the message before any service call.
	 */
	@Listen("onClick = #addTargetServerPathButton, #addFileServerPathButton")
	public void addFileSystemPathButton(Event event) {

		Component pathComponent;
		String path;
		int instanceId;
		boolean isRemoteInstance = targetServerTab.isSelected();
		if (isRemoteInstance) {
			pathComponent = targetServerPathTextbox;
			path = targetServerPathTextbox.getValue();
			instanceId = selectedInstance.getInstanceId();
		} else {
			pathComponent = fileSysPathTextbox;
			path = fileSysPathTextbox.getValue();
			instanceId = localInstance.getInstanceId();
		}

		if (path.length() > MAX_PATH_LENGTH || !Utils.isAbsolutePathValid(path)) {
			throw new WrongValueException(pathComponent,
					ELFunctions.getLabelWithParams(
							"Labels.sql-safe.location-is-not-a-valid-path",
							path));
		}

		initializeBackupFilesInfo(instanceId, path, isRemoteInstance,
				pathComponent);
	}

	/**
	 * Splits the ';'-joined value, checks file access, then asks the restore service for each
	 * path's backup files. Each path yields a BackupLocation and rows in the tab's list model.
	 * Missing access throws on pathComponent; any other failure shows an error box and leaves the
	 * list model unchanged.
	 */
	private void initializeBackupFilesInfo(int instanceId, String allpaths,
			boolean isRemoteInstance, Component pathComponent) {

		List<String> model = new ArrayList<String>();
		tempBackupLocation.clear();
		String masterPathPart = "";
		String extension = "";
		String element;

		String[] paths = allpaths.split(FILE_SEPERATOR);
		String path = null;
		if (paths.length > 0) {
			path = paths[0];
		}

		FileLocationCredentials credentials = new FileLocationCredentials();
		credentials.setFileName(Arrays.asList(paths));
		credentials.setInstanceId(Arrays.asList(new Long[] { (long) instanceId }));

		// If access fails, checkAccessAndOpenDialog may open the credentials dialog, and the throw
		// below ends this call; the user has to add the path again after entering credentials.
		if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {

			credentials.setUserName(restoreModel.getImpersonationUserName());
			credentials.setPassword(restoreModel.getImpersonationPassword());
			checkAccessAndOpenDialog(credentials, null);
		} else {
			// Blank impersonation values become null so the later both-non-null test chooses the
			// anonymous service call.
			if (restoreModel.getImpersonationUserName() != null
					&& restoreModel.getImpersonationUserName().trim().isEmpty()) {
				restoreModel.setImpersonationUserName(null);
			}
			if (restoreModel.getImpersonationPassword() != null
					&& restoreModel.getImpersonationPassword().trim().isEmpty()) {
				restoreModel.setImpersonationPassword(null);
			}
			credsOkToProceed = true;
		}
		if (!credsOkToProceed) {
			throw new WrongValueException(pathComponent,
					ELFunctions.getMessage("Messages.sql-safe.error-message.need-authorization"));
		}

		try {
			int index = path.lastIndexOf('\\');
			if (index > 0) {
				masterPathPart = path.substring(0, index + 1);
				extension = path.substring(path.lastIndexOf('.'), path.length());
			}

			int i = 0;
			for (String p : paths) {

				// Trace for "C:\bk\db.safe": i = 5, masterPathPart "C:\bk\", extension ".safe",
				// element "db.safe". A name with no '.' makes lastIndexOf return -1, substring
				// throws, and the catch shows the error box.
				i = p.lastIndexOf('\\');
				masterPathPart = p.substring(0, i + 1);
				extension = p.substring(p.lastIndexOf('.'), p.length());
				element = p.substring(i + 1, p.length());

				model.add(element);

				BackupLocation backupLocation = new BackupLocation();
				backupLocation.setMasterPath(p);

				String userName = restoreModel.getImpersonationUserName();
				String password = restoreModel.getImpersonationPassword();
				List<String> result = null;
				// Credentials are sent only when both are set; the password is sent through
				// EncryptionHelper.quickEncrypt.
				if (userName != null && password != null) {
					result = ServiceFactoryProducer
							.getServiceFactory()
							.getRestoreService()
							.getBackupFilesInfo(instanceId,
									URLEncoder.encode(p, "UTF-8"),
									isRemoteInstance, userName,
									EncryptionHelper.quickEncrypt(password));
				} else {
					result = ServiceFactoryProducer
							.getServiceFactory()
							.getRestoreService()
							.getBackupFilesInfo(instanceId,
									URLEncoder.encode(p, "UTF-8"),
									isRemoteInstance, "", "");
				}
				List<CustomSetting> childPaths = new ArrayList<>();

				// Index 0 of the result is skipped for child paths, which are numbered from 1, so
				// a result of size 3 gives settings (1, result[1]) and (2, result[2]).
				for (int j = 1; j < result.size(); j++) {
					childPaths.add(new CustomSetting(Integer.valueOf(j), result
							.get(j)));
				}
				backupLocation.setChildPathsSettings(childPaths);
				// Every result entry, including index 0, is listed with the master file's
				// extension appended.
				for (String ele : result) {
					model.add(ele + extension);
				}

				tempBackupLocation.add(backupLocation);
			}

			// The header shows the directory of the last path processed, since masterPathPart is
			// overwritten on each loop pass.
			if (isRemoteInstance) {
				filesServerPathListModel.clear();
				filesServerPathListModel.addAll(model);
				filesServerPathListHeader.setLabel(masterPathPart);
				binder.loadComponent((Component) filesServerPathListHeader);
				binder.loadComponent((Component) filesServerPathListbox);
				filesServerPathHlayout.setVisible(true);
			} else {
				filesSysPathListModel.clear();
				filesSysPathListModel.addAll(model);
				filesSysPathListHeader.setLabel(masterPathPart);
				binder.loadComponent((Component) filesSysPathListHeader);
				binder.loadComponent((Component) filesSysPathListbox);
				filesSysPathHlayout.setVisible(true);
			}
		} catch (Exception e) {
			WebUtil.showErrorBox("Labels.sql-safe-restore.backups-were-not-loaded-from-file");
		}
	}

	/**
	 * A new instance choice reuses the render handler; an item is already selected, so the
	 * args-driven preselection is not repeated.
	 */
	@Listen("onChange = #browseInstanceFromCombobox")
	public void onChangeBrowseInstanceFromCombobox(Event evt) {
		onInitRenderBrowseInstanceFromCombobox(evt);
	}

	/**
	 * On first render nothing is selected: index 0 is chosen, then replaced by the item whose
	 * instance name equals the instanceName argument. The instance's databases are then loaded
	 * into the repository list.
	 */
	@Listen("onInitRenderLater = #browseInstanceFromCombobox")
	public void onInitRenderBrowseInstanceFromCombobox(Event evt) {
		if (browseInstanceFromCombobox.getItemCount() > 0) {
			Comboitem selectedItem = browseInstanceFromCombobox
					.getSelectedItem();
			if (selectedItem == null) {
				browseInstanceFromCombobox.setSelectedIndex(0);
				for (Comboitem item : browseInstanceFromCombobox.getItems()) {
					// When several items match, the last one wins; a missing instanceName argument
					// matches none.
					if (((InstanceCore) item.getValue()).getInstanceName().equals(args.get("instanceName"))) {
						browseInstanceFromCombobox.setSelectedItem(item);
					}
				}
			}
			InstanceCore selectedInstance = (InstanceCore) browseInstanceFromCombobox
					.getSelectedItem().getValue();
			restorableDbModel.clear();
			restorableDbModel.addAll(instanceBackupsMap.get(selectedInstance));

			binder.loadComponent((Component) restorableDbListbox);
			// Only on first render: all rows are rendered so each Listitem carries its
			// DatabaseCore value before loadUIFromArgsOptions selects by name.
			if (selectedItem == null) {
				restorableDbListbox.renderAll();
				loadUIFromArgsOptions();
			}

		}
	}

	/**
	 * Copies the stored TSM settings into the fields when the tab is clicked; the node password is
	 * not copied.
	 */
	@Listen("onClick = #tivoliStorageTab")
	public void populateTSMTextFields(Event evt) {
		tivoliClientOptionFileTextbox.setValue(restoreModel
				.getTsmClientConfigFile());
		tivoliNodeNameTextbox.setValue(restoreModel.getTsmClientNodeName());
		tivoliServerAddressTextbox.setValue(restoreModel
				.getTsmClientServerAddress());
		tivoliServerPortIntbox.setValue(restoreModel.getTsmClientServerPort());
	}

	/**
	 * Runs the same field checks as the TSM branch of validate, then asks the restore service for
	 * the striped child files of the entered master file. It uses TSM settings from the restore
	 * model and a "from" date ten years back; a service failure is reported on the storage path
	 * field.
	 */
	@Listen("onClick = #fetchTSMStripedChildFilesButton")
	public void fetchTSMStripedChildFiles(Event event) {
		Component componentForFocus = null;
		String errorMessage = null;
		if (isEmpty(tivoliClientOptionFileTextbox)) {
			componentForFocus = tivoliClientOptionFileTextbox;
			errorMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
		} else if (isEmpty(tivoliNodeNameTextbox)) {
			componentForFocus = tivoliNodeNameTextbox;
			errorMessage = "Labels.sql-safe-restore.specify-node-name";
		} else if (isEmpty(tivoliNodePasswordTextbox)) {
			componentForFocus = tivoliNodePasswordTextbox;
			errorMessage = "Labels.UI.password-can-not-be-empty";
		} else if (isEmpty(tivoliServerAddressTextbox)) {
			componentForFocus = tivoliServerAddressTextbox;
			errorMessage = "Labels.sql-safe-restore.specify-server-address";
		} else if (tivoliServerPortIntbox.getValue() == null
				|| tivoliServerPortIntbox.getValue().equals("")) {
			componentForFocus = tivoliServerPortIntbox;
			errorMessage = "Labels.sql-safe-restore.specify-server-port";
		} else if (tivoliServerPortIntbox.getValue() < MIN_SERVER_PORT
				|| tivoliServerPortIntbox.getValue() > MAX_SERVER_PORT) {
			componentForFocus = tivoliServerPortIntbox;
			errorMessage = "Labels.sql-safe-backup.invalid-min-max-value-for-ports";
		} else {
			if (isEmpty(tivoliStoragePathTextbox)) {
				componentForFocus = tivoliStoragePathTextbox;
				errorMessage = "Labels.sql-safe-restore.specify-file-path-and-name";
			}
		}

		if (componentForFocus != null) {
			throw new WrongValueException(componentForFocus,
					ELFunctions.getMessage(errorMessage));
		}

		BackupSourceInfo backupSourceInfo = new BackupSourceInfo();
		BackupLocation backupLocation = new BackupLocation();
		backupSourceInfo.setFrom(new Date(
				System.currentTimeMillis() - LAST_TEN_YEARS));
		String masterFileName = tivoliStoragePathTextbox.getValue();
		backupLocation.setMasterPath(masterFileName);
		backupSourceInfo.setFiles(Arrays.asList(backupLocation));
		backupSourceInfo.setInstanceId(selectedInstance.getInstanceId());
		backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.Tape);
		backupSourceInfo.setConfigFile(restoreModel.getTsmClientConfigFile());
		backupSourceInfo.setClientNode(restoreModel.getTsmClientNodeName());
		backupSourceInfo.setClientOwnerPassword(restoreModel
				.getTsmClientOwnerPassword());
		backupSourceInfo.setTcpServerAddress(restoreModel
				.getTsmClientServerAddress());
		backupSourceInfo.setTcpPort(restoreModel.getTsmClientServerPort());

		try {
			tsmChildFilesList = ServiceFactoryProducer.getServiceFactory()
					.getRestoreService().getStripedChildFiles(backupSourceInfo);

		} catch (ServiceException e) {
			throw new WrongValueException(tivoliStoragePathTextbox,
					ELFunctions.getMessage("Labels.sql-safe-restore.striped-child-files-fetch-failed"));
		}

		// The regex "\\\\" matches one backslash: "HL\db.safe" gives header "HL\" and first row
		// "db.safe"; a value without a backslash has no parts[1] and throws.
		String[] parts = masterFileName.split("\\\\");
		tsmStripedChildFilesModel.clear();
		binder.loadComponent((Component) tsmStripedChildFilesListbox);
		binder.loadComponent((Component) tsmStripedChildFilesHeader);

		String highLevelName = parts[0];
		tsmStripedChildFilesHeader.setLabel(highLevelName + "\\");
		tsmStripedChildFilesModel.add(parts[1]);
		// tsmChildFilesList keeps the fetched names for loadBackupSets.
		for (String childFile : tsmChildFilesList) {
			tsmStripedChildFilesModel.add(childFile + SAFE_EXTENSION);
		}

		tsmStripedChildFilesListbox.setVisible(true);
	}

	@Listen("onClick = #loadBucketButton")
	public void onClickLoadBucketButton(Event event) {
		doLoadFilesFromBucket();
	}

	@Listen("onClick = #loadAzureFilesButton")
	public void onClickLoadAzureFilesButton(Event event) {
		doLoadAzureFilesFromBucket();
	}

	@Listen("onClick = #loadBackupsButton")
	public void onClickLoadBackupsButton(Event event) {
		doLoadCloudDatabases();
	}

	@Listen("onClick = #loadAzureDBButton")
	public void onClickLoadAzureDBButton(Event event) {
		doLoadAzureDatabases();
	}

	@Listen("onClick = #checkAllButton")
	public void onClickCheckAllButton(Event event) {
		// Passing the model as the selection selects every database.
		cloudDatabasesModelList.setSelection(cloudDatabasesModelList);
	}

	@Listen("onClick = #uncheckAllButton")
	public void onClickUncheckAllButton(Event event) {
		cloudDatabasesModelList.clearSelection();
	}

	/**
	 * On failure an error box is shown and cloudSettings stays null, which loadCloudRegions
	 * tolerates.
	 */
	private void loadCloudSettings() {
		try {
			cloudSettings = ServiceFactoryProducer.getServiceFactory()
					.getAdministrationService().getCloudSettings();
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e,
					"Messages.sql-safe-admin.failed-to-load-cloud-settings");
		}
	}

	/**
	 * Matches the stored sector type case-insensitively against the enum names; an unknown value
	 * selects neither radio, and a missing one defaults to public and is written back to the
	 * settings.
	 */
	private void loadAzureSettings() {
		try {
			azureCloudSettings = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getAzureCloudSettings();
			if(azureCloudSettings.getSectorType() != null) {
				if(azureCloudSettings.getSectorType().equalsIgnoreCase(SectorType.PUBLIC.getName())) {
					publicCloudRadio.setSelected(true);
				} else if(azureCloudSettings.getSectorType().equalsIgnoreCase(SectorType.GOVERNMENT.getName())) {
					govCloudRadio.setSelected(true);
				}
			} else {
				publicCloudRadio.setSelected(true);
				azureCloudSettings.setSectorType(SectorType.PUBLIC.getName());
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-load-cloud-settings");
		}
	}

	/**
	 * Regions are appended even if the stored region is missing; the stored region is preselected
	 * only when cloudSettings loaded and has one.
	 */
	private void loadCloudRegions() {
		try {
			cloudRegionsModelList.addAll(ServiceFactoryProducer
					.getServiceFactory().getAdministrationService()
					.getCloudRegions());
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e,
					"Messages.sql-safe-admin.failed-to-load-cloud-regions");
		}
		if (cloudSettings != null && cloudSettings.getRegion() != null) {
			cloudRegionsModelList.setSelection(Collections
					.singletonList(cloudSettings.getRegion()));
		}
	}

	private void doLoadAzureDatabases() {
		if (isAzureSettingsValid()) {
			loadAzureDatabases();
		}
	}

	/**
	 * Returns quietly when no file is selected. Otherwise it runs the Azure backup lookup through
	 * the session event queue behind a modal progress window with a Cancel button, and the queue
	 * callback fills the database list unless the download was cancelled.
	 */
	private void loadAzureDatabases() {
		Set<String> selectedFiles = azureFilesModelList.getSelection();
		if (selectedFiles == null || selectedFiles.isEmpty()) {
			return;
		}

		final BackupSourceInfo backupSourceInfo = new BackupSourceInfo();
		backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.MicrosoftAzureCloud);
		backupSourceInfo.setAzureConfig(azureCloudSettings);
		backupSourceInfo.setInstanceId(selectedInstance.getInstanceId());

		List<BackupLocation> backupLocationList = new ArrayList<>();
		for (String file : selectedFiles) {
			BackupLocation backupLocation = new BackupLocation();
			backupLocation.setMasterPath(file);
			backupLocationList.add(backupLocation);
		}
		backupSourceInfo.setFiles(backupLocationList);

		try {
			// Product and user credentials are captured here and passed to the handler instead of
			// being looked up by the handler itself.
			Product currentProduct = (Product) getPage().getDesktop()
					.getAttribute("currentProduct");
			Credentials credentials = SessionUtil.getCurrentUserCredentials();

			AzureDownloadHandler handler = new AzureDownloadHandler(
					credentials, currentProduct, backupSourceInfo);
			// ZK runs the handler asynchronously and then calls this callback on the UI side,
			// which refreshes the database list unless cancelled and closes the window.
			azureEventQueue.subscribe(handler, new EventListener<Event>() {
				@Override
				public void onEvent(Event event) throws Exception {
					if (!wasAzureDownloadCancelled) {
						refreshAzureBackupSets(azureBackupSetsForDb);
					}
					azureDownloadWindow.detach();
				}
			});

			Map<String, Object> azureDownloadWindowParams = prepareParamsForAzureDownloadWindow();
			azureDownloadWindow = (Window) Executions.createComponents(
					CONFIRMATION_DIALOG_URL, null, azureDownloadWindowParams);
			// Reset before publishing, or the handler's loop would stop on its first check.
			wasAzureDownloadCancelled = false;
			// Publishing an empty event starts the handler; its content is not read.
			azureEventQueue.publish(new Event(StringUtils.EMPTY));
			azureDownloadWindow.doModal();
			azureEventQueue.unsubscribe(handler);

			// Only the first collected failure is shown.
			if (CollectionUtils.isNotEmpty(exceptionsDuringDownload)) {
				WebUtil.showErrorBox(true,
						exceptionsDuringDownload.get(0),
						"Labels.sql-safe.failed-to-databases");
			}
			// Set afterwards so any poll loop still running stops at its next check.
			wasAzureDownloadCancelled = true;

		} catch (Exception e) {
			// Any failure here, including the wrapped service calls, surfaces as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keys and values are read by the confirmation dialog page: title, three message lines, only a
	 * Cancel button and an information icon.
	 */
	private Map<String, Object> prepareParamsForAzureDownloadWindow() {
		Map<String, Object> result = new HashMap<String, Object>();

		result.put("title", ELFunctions.getLabel("Labels.azure-download-in-progress-title"));

		List<String> messageList = new ArrayList<String>();
		messageList.add(ELFunctions
				.getLabel("Messages.azure-download-in-progress-message-1"));
		messageList.add(ELFunctions
				.getLabel("Messages.azure-download-in-progress-message-2"));
		messageList.add(ELFunctions
				.getLabel("Messages.azure-download-in-progress-message-3"));
		result.put("messageList", messageList);

		result.put("buttonList", Collections
				.singletonList(CustomMessageBox.UserResponse.CANCEL));
		result.put("iconURL", MESSAGEBOX_INFORMATION);

		return result;
	}

	/**
	 * Rebuilds the Azure database set from the downloaded backup sets; duplicate names collapse
	 * because the model is a set, and a null list leaves it empty.
	 */
	private void refreshAzureBackupSets(List<BackupInfo> backupSetsForDb) {
		azureDatabasesModelList.clear();
		if (backupSetsForDb != null) {
			for (BackupInfo backupInfo : backupSetsForDb) {
				azureDatabasesModelList.add(backupInfo.getDatabaseName());
			}
		}
	}

	@Listen("onClick = #checkAllButton_Azure")
	public void onClickCheckAllButtonAzure(Event event) {
		// Passing the model as the selection selects every Azure database.
		azureDatabasesModelList.setSelection(azureDatabasesModelList);
	}

	@Listen("onClick = #uncheckAllButton_Azure")
	public void onClickUncheckAllButtonAzure(Event event) {
		azureDatabasesModelList.clearSelection();
	}

	/**
	 * Opening the tab lists bucket files at once; empty credential fields raise a field error from
	 * the settings check.
	 */
	@Listen("onClick = #amazonS3CloudTab")
	public void onClickAmazonS3CloudTab(Event event) {
		doLoadFilesFromBucket();
	}

	@Listen("onClick = #azureBlobCloudTab")
	public void onClickAzureBlobCloudTab(Event event) {
		doLoadAzureFilesFromBucket();
	}

	@Listen("onSelect = #lbCloudRestoreFiles")
	public void onSelectLbCloudRestoreFile() {
		// Clears any validation marker left on the list.
		Clients.clearWrongValue(lbCloudRestoreFiles);

		// remove as we select different file
		cloudDatabasesModelList.clear();
	}

	@Listen("onSelect = #lbAzureRestoreFiles")
	public void onSelectLbAzureRestoreFile() {
		Clients.clearWrongValue(lbAzureRestoreFiles);

		// remove as we select different file
		azureDatabasesModelList.clear();
	}

	@Listen("onSelect = #lbCloudRestoreDatabases")
	public void onSelectLbCloudRestoreDatabase() {
		Clients.clearWrongValue(lbCloudRestoreDatabases);
	}

	@Listen("onSelect = #lbAzureRestoreDatabases")
	public void onSelectLbAzureRestoreDatabase() {
		Clients.clearWrongValue(lbAzureRestoreDatabases);
	}

	@Listen("onSelect = #cbCloudRegion")
	public void onSelectCbRegion() {
		// Stores the chosen region in cloudSettings, which the bucket listing and validation send
		// to the service.
		cloudSettings.setRegion(Utils.getSingleSelectedItem(cloudRegionsModelList));
	}

	@Listen("onClick = #browseFileSystemPathButton")
	public void browseFileSystemPathButton(Event event) {
		browseButton = (Button) event.getTarget();
		// true is passed through to the dialog; the chosen paths return through onBrowseOk.
		BrowseForFileDialogViewModel.show(this, true);
	}

	/**
	 * With an empty path the plain browse dialog opens. Otherwise the typed directory is checked
	 * with the default preference credentials and, if that passes, a remote browse dialog opens
	 * there for the selected instance, passing the restore model's impersonation user and
	 * quick-encrypted password when either is set.
	 */
	@Listen("onClick = #browseFileSystemPathForTargetButton")
	public void browseFileSystemPathForTargetButton(Event event) {
		browseForTargetButton = (Button) event.getTarget();
		TargetServerFilePathDialogListener targetServerFilePathDialogListener = new TargetServerFilePathDialogListener();
		if (targetServerFilePathDialogListener.isFilePathEmpty()) {
			BrowseForFileDialogViewModel.show(
					targetServerFilePathDialogListener, true);
		} else {
			// The flag is raised only around this checkAccess call so the check uses directory
			// access; it is reset right after.
			checkAccessForDirectory= true;
			List<String> files = new ArrayList<>();
			files.add(targetServerFilePathDialogListener.getPath());
			checkAccess(files);
			checkAccessForDirectory = false;
			// Read after checkAccess, so credentials stored by a successful
			// checkAccessAndOpenDialog are the ones used.
			String userName = restoreModel.getImpersonationUserName();
			String password = restoreModel.getImpersonationPassword();

			if (!credsOkToProceed) {
				throw new WrongValueException(
						targetServerPathTextbox,
						com.ixleria.sqlsafe.server.web.ELFunctions
								.getMessage("Messages.sql-safe.error-message.need-authorization"));
			}
			else {
				if (userName == null && password == null) {
					BrowseForFileDialogViewModel.showForRemoteInstance(
							targetServerFilePathDialogListener, true,
							selectedInstance.getInstanceId(),
							targetServerFilePathDialogListener.getPath());
				} else {
					try {
						BrowseForFileDialogViewModel
								.showForRemoteInstance(
										targetServerFilePathDialogListener,
										true,
										selectedInstance.getInstanceId(),
										targetServerFilePathDialogListener
												.getPath(),
										userName,
										EncryptionHelper
												.quickEncrypt(password));
					} catch (Exception e) {

						// An encryption or dialog failure is only printed, and no dialog opens.
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void doLoadCloudDatabases() {
		if (isCloudSettingsValid()) {
			loadCloudDatabases();
		}
	}

	/**
	 * Synchronous S3 counterpart of loadAzureDatabases: returns quietly with no file selected,
	 * otherwise asks getBackups for the selected files and lists the database names they contain;
	 * a service failure is rethrown unchecked.
	 */
	private void loadCloudDatabases() {
		Set<String> selectedFiles = cloudFilesModelList.getSelection();
		if (selectedFiles == null || selectedFiles.isEmpty()) {
			return;
		}

		BackupSourceInfo backupSourceInfo = new BackupSourceInfo();
		backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.AmazonCloud);
		backupSourceInfo.setCloudConfig(cloudSettings);
		backupSourceInfo.setInstanceId(selectedInstance.getInstanceId());

		List<BackupLocation> backupLocationList = new ArrayList<>();
		for (String file : selectedFiles) {
			BackupLocation backupLocation = new BackupLocation();
			backupLocation.setMasterPath(file);
			backupLocationList.add(backupLocation);
		}
		backupSourceInfo.setFiles(backupLocationList);

		List<BackupInfo> backupSetsForDb = null;
		try {
			backupSetsForDb = ServiceFactoryProducer.getServiceFactory()
					.getRestoreService().getBackups(backupSourceInfo);
			cloudDatabasesModelList.clear();
			if (backupSetsForDb != null) {
				for (BackupInfo backupInfo : backupSetsForDb) {
					cloudDatabasesModelList.add(backupInfo.getDatabaseName());
				}
			}
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the event queue after publish: clears earlier results, starts a server-side download
	 * task and polls it by its returned guid until it finishes, fails or the cancel flag is set.
	 * Service failures are collected in exceptionsDuringDownload; other exceptions leave onEvent
	 * uncaught.
	 */
	private class AzureDownloadHandler implements EventListener<Event> {

		private Credentials credentials;
		private Product currentProduct;
		private BackupSourceInfo backupSourceInfo;

		public AzureDownloadHandler(Credentials credentials,
				Product currentProduct, BackupSourceInfo backupSourceInfo) {
			this.credentials = credentials;
			this.currentProduct = currentProduct;
			this.backupSourceInfo = backupSourceInfo;
		}

		@Override
		public void onEvent(Event event) throws Exception {
			exceptionsDuringDownload.clear();
			try {
				// Empties the previous run's list so a failed run leaves no backup sets behind.
				if (CollectionUtils.isNotEmpty(azureBackupSetsForDb)) {
					azureBackupSetsForDb.clear();
				}

				String guid = ServiceFactoryProducer
						.getServiceFactory()
						.getRestoreService()
						.runGetAzureBackupsTask(currentProduct, credentials,
								backupSourceInfo);

				while (true) {
					if (wasAzureDownloadCancelled) {
						break;
					}

					BackupInfoWrapper downloadResult = ServiceFactoryProducer
							.getServiceFactory().getRestoreService()
							.getAzureBackupsTaskResult(currentProduct, credentials, guid);
					BackupDownloadTaskStatus currentStatus = downloadResult
							.getTaskStatus();
					switch (currentStatus) {
					case FINISHED: {
						azureBackupSetsForDb = downloadResult
								.getDownloadedBackups();
						// Ends the handler; the queue callback then reads azureBackupSetsForDb.
						return;
					}
					case FAILED:
					case CANCELLED: {
						// Caught by the handler's own catch below and recorded, so the UI reports
						// it after the window closes.
						throw new ServiceException(
								"The Azure Download Task didn't complete with the following error: "
										+ downloadResult.getErrorMessage());
					}
					default: {
						// Any other status is polled again after 2000 ms.
						Thread.currentThread().sleep(2 * 1000);
					}
					}
				}

			} catch (ServiceException e) {
				exceptionsDuringDownload.add(e);
			}
		}
	}

	private void doLoadAzureFilesFromBucket() {
        // Listing needs both the version helper to return true for (agent version, "8.3") and
        // settings accepted by isAzureSettingsValid.
        if(isVersionGreaterOrEqual(selectedInstance.getBackupAgentCurrentVersion(), "8.3") && isAzureSettingsValid()) {
            loadFilesFromAzureBucket(azureCloudSettings);
        }
    }

	private void loadFilesFromAzureBucket(AzureCloudSettings azureCloudSettings) {
		try {
			List<String> files = ServiceFactoryProducer.getServiceFactory()
					.getRestoreService().getFilesFromBucket(azureCloudSettings);
			azureFilesModelList.clear();
			azureFilesModelList.addAll(files);
			azureFilesModelList.setMultiple(true);
		} catch (ServiceException e) {
			// listing failures are ignored; the file list is left unchanged
		}
		// Runs on success and failure alike, since databases belong to the previous file
		// selection.
		azureDatabasesModelList.clear();
	}

	private void doLoadFilesFromBucket() {
		if (isCloudSettingsValid()) {
			loadFilesFromBucket(cloudSettings);
		}
	}

	/**
	 * Unlike the Azure listing, a failure is rethrown unchecked, and the database list is then
	 * left as it was.
	 */
	private void loadFilesFromBucket(CloudSettings cloudSettings) {
		try {
			List<String> files = ServiceFactoryProducer.getServiceFactory()
					.getRestoreService().getFilesFromBucket(cloudSettings);
			cloudFilesModelList.clear();
			cloudFilesModelList.addAll(files);
			cloudFilesModelList.setMultiple(true);
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		}
		cloudDatabasesModelList.clear();
	}

	/**
	 * Null and "" count as empty; whitespace does not.
	 */
	private boolean isEmpty(Textbox textbox) {
		return textbox.getValue() == null || textbox.getValue().equals(StringUtils.EMPTY);
	}

	/**
	 * Empty container, account or key fields throw a field error instead of returning false. A
	 * non-blank message from the service check is shown and gives false; a service exception is
	 * shown but still returns true.
	 */
	private boolean isAzureSettingsValid() {
		Component componentForFocus = null;
		String errorMessage = null;
		if (isEmpty(tbAzureContainerName)) {
			componentForFocus = tbAzureContainerName;
			errorMessage = "Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-container-name";
		} else if (isEmpty(tbAzureAccountName)) {
			componentForFocus = tbAzureAccountName;
			errorMessage = "Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-account-name";
		} else if (isEmpty(tbAzureAccessKey)) {
			componentForFocus = tbAzureAccessKey;
			errorMessage = "Labels.sql-safe-admin.general-pref-tab.cloud-settings.must-provide-access-key";
		}
		if (componentForFocus != null) {
			throw new WrongValueException(componentForFocus,
					ELFunctions.getMessage(errorMessage));
		}
		try {
			String result = ServiceFactoryProducer.getServiceFactory().getAdministrationService()
					.checkCloudSettings("", azureCloudSettings);
			if (result == null || result.trim().isEmpty()) {
				return true;
			} else {
				WebUtil.showErrorBox(new ServiceException(result), StringUtils.EMPTY);
				return false;
			}

		} catch (ServiceException e) {
			e.printStackTrace();
			WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-validate-cloud-settings");
			return true;
		}
	}

	/**
	 * Same flow as isAzureSettingsValid for bucket, secret key, access key and a selected region:
	 * empty fields throw, a service message gives false, a service exception returns true.
	 */
	public boolean isCloudSettingsValid() {
		Component componentForFocus = null;
		String errorMessage = null;
		if (isEmpty(tbCloudBucketName)) {
			componentForFocus = tbCloudBucketName;
			errorMessage = "Labels.sql-safe.specify-bucket-name";
		} else if (isEmpty(tbCloudSecretKey)) {
			componentForFocus = tbCloudSecretKey;
			errorMessage = "Labels.sql-safe.specify-secret-key";
		} else if (isEmpty(tbCloudAccessKey)) {
			componentForFocus = tbCloudAccessKey;
			errorMessage = "Labels.sql-safe.specify-access-key";
		} else if (Utils.getSingleSelectedItem(cloudRegionsModelList) == null) {
			componentForFocus = cbCloudRegion;
			errorMessage = "Labels.sql-safe.select-the-files-to-restore-semicolon";
		}
		if (componentForFocus != null) {
			throw new WrongValueException(componentForFocus,
					ELFunctions.getMessage(errorMessage));
		}
		try {
			String result = ServiceFactoryProducer.getServiceFactory()
					.getAdministrationService()
					.checkCloudSettings("", cloudSettings);
			if (result == null || result.trim().isEmpty()) {
				return true;
			} else {
				WebUtil.showErrorBox(new ServiceException(result), StringUtils.EMPTY);
				return false;
			}
		} catch (ServiceException e) {
			e.printStackTrace();
			WebUtil.showErrorBox(e, "Messages.sql-safe-admin.failed-to-validate-cloud-settings");
			return true;
		}
	}

	/**
	 * Sets the agent labels to the server part of the instance name ("SRV\INST" gives "SRV") and
	 * groups all restorable databases returned by the service into instanceBackupsMap by instance
	 * id and name. A service failure is only printed, and an empty result leaves the map and its
	 * binding untouched.
	 */
	private void loadInstanceInfo() {
		List<DatabaseCore> allrestorableDb = new ArrayList<DatabaseCore>();

		String instanceName = selectedInstance.getName();
		if (instanceName.contains("\\")) {
			String[] parts = instanceName.split("\\\\");
			String serverName = parts[0];
			fileSystemAgentNameLabel.setValue(serverName);
			targetServerAgentNameLabel.setValue(serverName);
			tivoliStorageAgentNameLabel.setValue(serverName);
		} else {
			fileSystemAgentNameLabel.setValue(instanceName);
			targetServerAgentNameLabel.setValue(instanceName);
			tivoliStorageAgentNameLabel.setValue(instanceName);
		}

		try {
			restorableDbModel.clear();
			allrestorableDb = ServiceFactoryProducer.getServiceFactory()
					.getRestoreService().getRestorableDatabases();

		} catch (ServiceException e) {

			e.printStackTrace();
		}

		if (allrestorableDb != null && !allrestorableDb.isEmpty()) {
			instanceBackupsMap.clear();
			for (DatabaseCore db : allrestorableDb) {

				InstanceCore instance = new InstanceCore(db.getInstanceId(),
						db.getInstanceName());

				List<DatabaseCore> instanceDatabases = instanceBackupsMap
						.get(instance);

				// A new list is created for the first database of each instance, so every list in
				// the map holds at least one entry.
				if (instanceDatabases == null || instanceDatabases.isEmpty()) {
					ArrayList<DatabaseCore> databases = new ArrayList<DatabaseCore>();
					databases.add(db);
					instanceBackupsMap.put(instance, databases);
				} else {
					instanceDatabases.add(db);
				}

			}
			// Exposes the map to the binder under this name once it is filled.
			binder.bindBean("instanceBackupsMap", instanceBackupsMap);
		}

	}

	/**
	 * Builds the backup source for the selected tab, stores it in the restore model, fetches its
	 * backup sets and regroups them into restoreDbMap. A service failure is reported on the TSM
	 * storage path field whatever tab is selected.
	 */
	private void loadBackupSets() {
		BackupSourceInfo backupSourceInfo = new BackupSourceInfo();

		backupSourceInfo.setFrom(new Date(System.currentTimeMillis()
				- LAST_TEN_YEARS));
		backupSourceInfo.setInstanceId(selectedInstance.getInstanceId());

		if (repositoryTab.isSelected()) {
			backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.Repository);
			List<Integer> selectedDbsIds = new ArrayList<Integer>();
			Set<Listitem> selectedItems = restorableDbListbox
					.getSelectedItems();
			for (Listitem selectedItem : selectedItems) {
				selectedDbsIds.add(Integer.valueOf(((DatabaseCore) selectedItem
						.getValue()).getDatabaseId()));
			}
			// Selected database ids are sent as one comma-joined string, for example "3,7".
			backupSourceInfo.setDatabaseIds(StringUtils.join(selectedDbsIds,
					","));

		} else if (fileSystemTab.isSelected()) {
			backupSourceInfo.setFiles(tempBackupLocation);
			// Impersonation is attached only when both user and password are set.
			if (restoreModel.getImpersonationUserName() != null
					&& restoreModel.getImpersonationPassword() != null) {
				backupSourceInfo.setFileSystemUser(restoreModel
						.getImpersonationUserName());
				backupSourceInfo.setFileSystemPassword(restoreModel
						.getImpersonationPassword());
			}
			backupSourceInfo
					.setSourceOrigin(RestoreSourceOriginEnum.LocalFilesystem);

		} else if (targetServerTab.isSelected()) {
			if (restoreModel.getImpersonationUserName() != null
					&& restoreModel.getImpersonationPassword() != null) {
				backupSourceInfo.setFileSystemUser(restoreModel
						.getImpersonationUserName());
				backupSourceInfo.setFileSystemPassword(restoreModel
						.getImpersonationPassword());
			}
			backupSourceInfo.setFiles(tempBackupLocation);
			backupSourceInfo
					.setSourceOrigin(RestoreSourceOriginEnum.RemoteFilesystem);
		} else if (tivoliStorageTab.isSelected()) {
			BackupLocation backupLocation = new BackupLocation();
			backupLocation.setMasterPath(tivoliStoragePathTextbox.getValue());
			// The part before the first backslash is the TSM high-level name that prefixes each
			// child path.
			String highLevelName = backupLocation.getMasterPath().split(
					"\\\\")[0];
			backupLocation.setChildPathsSettings(new ArrayList<CustomSetting>());
			if (tsmChildFilesList.size() > 0) {
				List<CustomSetting> childPaths = new ArrayList<>();
				for (int i = 0; i < tsmChildFilesList.size(); i++) {
					// TSM child paths are numbered from 0, e.g. (0, "HL\child.safe"), while
					// file-system child paths start at 1.
					childPaths.add(new CustomSetting(Integer.valueOf(i),
							highLevelName + "\\" + tsmChildFilesList.get(i)
									+ SAFE_EXTENSION));
				}
				backupLocation.setChildPathsSettings(childPaths);
			}

			backupSourceInfo.setFiles(Arrays.asList(backupLocation));
			backupSourceInfo.setSourceOrigin(RestoreSourceOriginEnum.Tape);
			backupSourceInfo.setConfigFile(restoreModel
					.getTsmClientConfigFile());
			backupSourceInfo.setClientNode(restoreModel.getTsmClientNodeName());
			backupSourceInfo.setClientOwnerPassword(restoreModel
					.getTsmClientOwnerPassword());
			backupSourceInfo.setTcpServerAddress(restoreModel
					.getTsmClientServerAddress());
			backupSourceInfo.setTcpPort(restoreModel.getTsmClientServerPort());
		} else if (amazonS3CloudTab.isSelected()) {
			backupSourceInfo
					.setSourceOrigin(RestoreSourceOriginEnum.AmazonCloud);
			backupSourceInfo.setCloudConfig(cloudSettings);
			BackupLocation backupLocation = null;
			Set<String> selectedFiles = cloudFilesModelList.getSelection();
			List<BackupLocation> backupLocationList = new ArrayList<>();
			for (String file : selectedFiles) {
				backupLocation = new BackupLocation();
				backupLocation.setMasterPath(file);
				backupLocationList.add(backupLocation);
			}
			backupSourceInfo.setFiles(backupLocationList);
		} else if (azureBlobCloudTab.isSelected()) {
			backupSourceInfo
					.setSourceOrigin(RestoreSourceOriginEnum.MicrosoftAzureCloud);
			backupSourceInfo.setAzureConfig(azureCloudSettings);
			BackupLocation backupLocation = null;
			Set<String> selectedFiles = azureFilesModelList.getSelection();
			List<BackupLocation> backupLocationList = new ArrayList<>();
			for (String file : selectedFiles) {
				backupLocation = new BackupLocation();
				backupLocation.setMasterPath(file);
				backupLocationList.add(backupLocation);
			}
			backupSourceInfo.setFiles(backupLocationList);
		}

		restoreModel.setBackupsSource(backupSourceInfo);
		List<BackupInfo> backupSetsForDb;
		try {
			// Azure reuses the sets already downloaded through the event queue when there are any;
			// every other case asks getBackups.
			if (azureBlobCloudTab.isSelected() && CollectionUtils.isNotEmpty(azureBackupSetsForDb)) {
				backupSetsForDb = azureBackupSetsForDb;
			} else {
				backupSetsForDb = ServiceFactoryProducer.getServiceFactory()
						.getRestoreService().getBackups(backupSourceInfo);
			}
		} catch (ServiceException e) {
			throw new WrongValueException(tivoliStoragePathTextbox,
					ELFunctions.getMessage("Labels.sql-safe-restore.backups-were-not-loaded"));
		}

		// Sets are grouped by database name in the order the service returned them.
		databaseBackupSetsMap.clear();
		if (backupSetsForDb != null && !backupSetsForDb.isEmpty()) {
			for (BackupInfo backup : backupSetsForDb) {
				List<BackupInfo> dbBackups = databaseBackupSetsMap.get(backup
						.getDatabaseName());
				if (dbBackups == null || dbBackups.isEmpty()) {
					dbBackups = new ArrayList<BackupInfo>();
					dbBackups.add(backup);
					databaseBackupSetsMap.put(backup.getDatabaseName(),
							dbBackups);
				} else {
					dbBackups.add(backup);
				}
			}
		}

		// Runs before conversion so only databases chosen in the cloud lists become restoreDbMap
		// entries.
		filterUnselectedDatabasesInCloudMode();

		// The repository tab never sets files, so a placeholder location with no child paths keeps
		// getFiles() non-null.
		if (backupSourceInfo.getFiles() == null) {
			List<BackupLocation> backupLocations = new ArrayList<BackupLocation>();
			BackupLocation backupLocation = new BackupLocation();
			backupLocation.setChildPathsSettings(new ArrayList<CustomSetting>());
			backupLocations.add(backupLocation);
			backupSourceInfo.setFiles(backupLocations);
		}

		convertDatabaseBackupSetsMapToRestoreDbMap();
		restoreModel.setBackupsSource(backupSourceInfo);
	}

	/**
	 * Creates one RestRestoreDatabase per grouped database. Its backups model wraps that
	 * database's backup list, its settings list pairs each backup set guid with its action id, and
	 * name, login flag and file list come from the first backup. Each list holds at least one
	 * backup because the grouping creates it with one entry.
	 */
	private void convertDatabaseBackupSetsMapToRestoreDbMap() {
		restoreDbMap.clear();
		if (databaseBackupSetsMap != null && !databaseBackupSetsMap.isEmpty()) {

			for (Iterator<Map.Entry<String, List<BackupInfo>>> iterator = databaseBackupSetsMap
					.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, List<BackupInfo>> entry = iterator.next();
				String dbName = entry.getKey();
				List<BackupInfo> dbBackups = entry.getValue();

				RestRestoreDatabase restoreDb = new RestRestoreDatabase();

				ListModelList<BackupInfo> dbBackupsModel = new BindingListModelList<BackupInfo>(
						dbBackups, false);
				dbBackupsModel.setMultiple(true);
				restoreDb.setBackupsModel(dbBackupsModel);

				List<CustomSetting> choosedBackups = new ArrayList<CustomSetting>();
				for (BackupInfo dbBackup : dbBackups) {
					choosedBackups.add(new CustomSetting(dbBackup
							.getBackupSetGuid(), Integer.valueOf(dbBackup
							.getActionId())));
				}
				restoreDb.setChoosedBackupsSettingsModel(new BindingListModelList<CustomSetting>(
						choosedBackups, false));

				BackupInfo dbBackupInfo = dbBackups.get(0);
				restoreDb.setIncludeLogins(dbBackupInfo.isIncludeLogins());
				restoreDb.setName(dbBackupInfo.getDatabaseName());

				List<Setting> restoreDbFiles = new ArrayList<Setting>();
				if (dbBackupInfo.getDatabaseFiles() != null) {

					for (DatabaseFileInfo info : dbBackupInfo
							.getDatabaseFiles()) {
						Setting fileNames = new Setting();
						// Each physical file name is used as both key and value, so the restore-as
						// names start equal to the original files.
						fileNames.setKey(info.getPhysicalFilename());
						fileNames.setValue(info.getPhysicalFilename());
						restoreDbFiles.add(fileNames);
					}

					// The restore-as model is set only when the first backup reports database
					// files.
					restoreDb.setRestoreAsFilesSettingsModel(new BindingListModelList<Setting>(
							restoreDbFiles, false));
				}
				restoreDb
						.setRecoveryState(RestorableDatabaseRecoveryStateEnum.OPERATIONAL);

				restoreDbMap.put(dbName, restoreDb);
			}
		}
	}

	/**
	 * In S3 or Azure mode keeps only the databases checked in that tab's list, putting the kept
	 * entries into a new model that replaces databaseBackupSetsMap; other tabs are left untouched.
	 */
	private void filterUnselectedDatabasesInCloudMode() {
		if (amazonS3CloudTab.isSelected() || azureBlobCloudTab.isSelected()) {
			Set<String> selectedDbNames = null;
			if (amazonS3CloudTab.isSelected()) {
				selectedDbNames = cloudDatabasesModelList.getSelection();
			} else if (azureBlobCloudTab.isSelected()) {
				selectedDbNames = azureDatabasesModelList.getSelection();
			}
			// The map serves as a lookup set of selected names.
			Map<String, String> selectedDbNamesMap = new HashMap<>();
			for (String dbName : selectedDbNames) {
				selectedDbNamesMap.put(dbName, dbName);
			}

			Map<String, List<BackupInfo>> databaseBackupSetsMapOld = databaseBackupSetsMap
					.getInnerMap();
			ListModelMap<String, List<BackupInfo>> databaseBackupSetsMapNew = new BindingListModelMap<String, List<BackupInfo>>(
					new HashMap<String, List<BackupInfo>>(), false);

			for (Map.Entry<String, List<BackupInfo>> entry : databaseBackupSetsMapOld
					.entrySet()) {
				if (selectedDbNamesMap.get(entry.getKey()) != null) {
					databaseBackupSetsMapNew.put(entry.getKey(),
							entry.getValue());
				}
			}

			databaseBackupSetsMap = databaseBackupSetsMapNew;
		}
	}

	private boolean isVersionGreaterOrEqual(String currentVersion, String requiredVersion) {
		return new VersionComparator(true).compareStringVersions(currentVersion, requiredVersion);
	}

	/**
	 * Rewrites a local path as an administrative share path on the local instance's server:
	 * "C:\bk" gives "\\HOST\C$\bk" when the server name is HOST; every ':' becomes '$'.
	 */
	private String initializePathForLocalServer(String path) {
		path = path.replace(":", "$");
		path = "\\\\" + localInstance.getServerName() + "\\" + path;
		return path;
	}

	/**
	 * Stores the chosen sector type's name in azureCloudSettings, which the Azure listing,
	 * validation and download calls send to the service.
	 */
	@Listen("onCheck = #sectorTypesRG") 
	public void onSectorTypesCheck() {
		if (publicCloudRadio.isSelected()) {
			azureCloudSettings.setSectorType(SectorType.PUBLIC.getName());
		} else if (govCloudRadio.isSelected()) {
			azureCloudSettings.setSectorType(SectorType.GOVERNMENT.getName());
		}
	}

}
