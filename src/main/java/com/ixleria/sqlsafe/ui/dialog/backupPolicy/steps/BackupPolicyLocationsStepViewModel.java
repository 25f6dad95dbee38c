/*
 * Drives the locations step of a backup-policy wizard as a ZK MVVM view model, for whichever of
 * the full, differential and log BackupOptions the wizard entity carries. Each present section's
 * PolicyLocation is wrapped into a BackupLocationModel that the page binds to, and stripe
 * file-name rows are built as child components. On moving forward, the edited model is written
 * back with unwrapPolicyLocation. isValid runs one validation chain per section, marks the first
 * bad field with Clients.wrongValue, and may call server services for file access and cloud
 * settings. Stripe removal arrives through session-scoped event queues shared with the filename
 * row view models. Models are built in onShow or onAfterWire, depending on SessionUtil.canAccess.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import static com.ixleria.sqlsafe.server.web.ELFunctions.getLabel;
import static com.ixleria.sqlsafe.server.web.ELFunctions.getLabelWithParams;
import static com.ixleria.sqlsafe.server.web.ELFunctions.getMessage;
import static com.ixleria.sqlsafe.utils.Utils.getSingleSelectedItem;
import static com.ixleria.sqlsafe.utils.WebUtil.showErrorBox;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixleria.sqlsafe.data.AutoResiliencySettings;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.FileStatus;
import com.ixleria.sqlsafe.data.GracePeriod;
import com.ixleria.sqlsafe.data.PolicyLocation;
import com.ixleria.sqlsafe.data.PolicyLocationCredentials;
import com.ixleria.sqlsafe.data.PolicyTivoliSettings;
import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.data.TestAccessToFilesRequest;
import com.ixleria.sqlsafe.data.TestAccessToFilesResult;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupOptions;
import com.ixleria.sqlsafe.enumerations.AccountType;
import com.ixleria.sqlsafe.enumerations.BackupFileType;
import com.ixleria.sqlsafe.enumerations.CompressionType;
import com.ixleria.sqlsafe.enumerations.EncryptionType;
import com.ixleria.sqlsafe.enumerations.FileAccessStatus;
import com.ixleria.sqlsafe.enumerations.TimeUnit;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.NetworkResiliencySettingsViewModel;
import com.ixleria.sqlsafe.ui.dialog.PolicyLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.IfArchiveExistActionType;
import com.ixleria.sqlsafe.ui.dialog.backup.LocationType;
import com.ixleria.sqlsafe.ui.dialog.backup.StorageClassType;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyWizardTab;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.FilenameLocationViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.TsmStripedFilenameLocationViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.enumerations.Action;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * getEntity returns the wizard's BackupPolicyModel. This class writes into its BackupOptions
 * locations from the dialog listeners, setNoneToEncryptionAndCompression,
 * checkAccessAndOpenDialog, onBeforePrev and onBeforeNext, so later steps see those changes.
 */
public class BackupPolicyLocationsStepViewModel extends BackupPolicyAbstractBaseStepViewModel {

	/**
	 * Page for this step. The next two constants are row templates;
	 * prepareStripesForParticularModel and addRemoveStripe instantiate one of them per stripe file
	 * name and append it to a stripe container div.
	 */
	public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicyLocationsView.zul";
	public static final String FILENAME_LOCATION_ZUL = "~./sqlsafe/parts/dialogs/backupPolicy/filenameLocationBox.zul";
	public static final String TSM_STRIPED_FILENAME_LOCATION_ZUL = "~./sqlsafe/parts/dialogs/backupPolicy/tsmFilenameLocationBox.zul";

	/**
	 * After a removal, the filename rows hear about it on this session queue so they can renumber.
	 * triggerUpdateFilenameEvent looks the queue up without creating it, so nothing is published
	 * unless a row has already created it.
	 */
	public static final String UPDATE_FILENAME_EVENT_QUEUE = "updateFilenameEventQueue";
	public static final String UPDATE_FILENAME_EVENT = "updateFilenameEvent";

	/**
	 * After each stripe is added or removed, triggerCanRemoveEvent publishes the affected
	 * container div here so rows can recheck whether removal is allowed. The event name must match
	 * the subscriber's spelling exactly as written.
	 */
	public static final String CAN_REMOVE_EVENT_QUEUE = "canRemoveEventQueue";
	public static final String CAN_REMOVE_EVENT = "canRemoveeEvent";

	/**
	 * A complete path is either a word character plus colon, or a double-backslash server prefix,
	 * followed by one or more backslash-separated segments. "C:\Backups\db.bak" matches; a bare
	 * "db.bak" does not. It is used for primary, mirror and striped file names.
	 */
	private static final String PATH_REGEX = "^(?:[\\w]\\:|\\\\\\\\[A-Za-z_\\-\\s0-9\\.\\$]+)(\\\\[A-Za-z_\\-\\$\\s0-9\\.%()]+)+$";
	/**
	 * A folder uses the same prefixes but must end in a backslash. setPrimaryArchiveFolder keeps a
	 * value only when it matches, so "C:\Backups\" is stored while "C:\Backups" leaves the
	 * previous folder in place.
	 */
	private static final String FOLDER_REGEX = "^([\\w]\\:|\\\\\\\\)[A-Za-z_\\-\\s0-9\\.\\$\\\\%()]*\\\\$";
	/**
	 * A cloud object name is one or more characters with no slash or backslash. validateCloud
	 * applies it to the S3 primary archive name; the sub-folder is joined on separately in
	 * unwrapPolicyLocation.
	 */
	private static final String CLOUD_FILE_NAME_REGEX = "^[^\\\\/]+$";
	/**
	 * An Azure container name is lowercase letters and digits, with single hyphens allowed only
	 * between them. "my-box" passes; "my--box" and "-box" fail. The 3 to 63 length bound is
	 * checked separately in validateAzureCloud.
	 */
	private static final String AZURE_CONTAINER_NAME_REGEX = "^[0-9a-z](-?[0-9a-z])*$";

	/**
	 * Server version threshold passed to isSelectedServerVersionsLess. For native backup, when
	 * that check is true the Azure location type is removed from the choices and mapped back to
	 * SINGLE.
	 */
	private static final String BASE_SQL_SERVER_2012_VERSION = "11.00.1103";

	/**
	 * Both extensions are read from the message bundle once, when the class loads. They form the
	 * pair that setBackupFileExtention and getDefaultLocation swap, depending on the entity's
	 * backup file type.
	 */
	private static final String FILE_TYPE_EXTENTION_SAFE = getMessage(
			"Labels.sql-safe-backup.file-type-safe");
	private static final String FILE_TYPE_EXTENTION_BAK = getMessage(
			"Labels.sql-safe-backup.file-type-bak");

	/**
	 * Inclusive bounds checked by validateNumberOfStripes and shown in its out-of-range message.
	 * They apply to both disk and tape stripe spinners.
	 */
	public static final int MIN_NUMBER_OF_STRIPES = 2;
	public static final int MAX_NUMBER_OF_STRIPES = 64;

	private static final Logger logger = Logger.getLogger(BackupPolicyLocationsStepViewModel.class);

	/**
	 * Kept from afterCompose so onShow can pass it to WebUtil.disableComponentsIfGuest.
	 */
	private Binder binder;
	/**
	 * Set in initModels to true only when every selected instance's agent version is at least 8.3.
	 * With no selected instances the loop never runs and it stays true. validateTapeStripedFiles
	 * and validateAzureCloud reject their location types while it is false.
	 */
	private boolean backupAgentSupportsTSMStripedAzure;

	@Wire
	private Div locationsBackupPolicyView;

	/**
	 * Each stripe container div holds one row per stripe, in order. The remove listeners rely on a
	 * row's position matching its index in the model's stripedFiles or tapeStripedFiles list.
	 */
	@Wire
	private Div fullFilesLocationDiv;

	@Wire
	private Div fullFilesTapeStripedLocationDiv;

	@Wire
	private Div differentialFilesLocationDiv;

	@Wire
	private Div differentialFilesTapeStripedLocationDiv;

	@Wire
	private Div logFilesLocationDiv;

	@Wire
	private Div logFilesTapeStripedLocationDiv;

	/**
	 * Per-section input boxes, in Full/Diff/Log triples. Most are passed to the validators only as
	 * targets for Clients.wrongValue. The mirror boxes are the exception: validateMirroring reads
	 * their values directly rather than reading the model.
	 */
	@Wire
	Textbox tbFullAccount;

	@Wire
	Textbox tbDiffAccount;

	@Wire
	Textbox tbLogAccount;

	@Wire
	Textbox tbFullPrimaryArchiveFile;

	@Wire
	Textbox tbDiffPrimaryArchiveFile;

	@Wire
	Textbox tbLogPrimaryArchiveFile;

	@Wire
	Textbox tbFullMirror1;

	@Wire
	Textbox tbFullMirror2;

	@Wire
	Textbox tbDiffMirror1;

	@Wire
	Textbox tbDiffMirror2;

	@Wire
	Textbox tbLogMirror1;

	@Wire
	Textbox tbLogMirror2;

	@Wire
	Textbox tbFullConfigFile;

	@Wire
	Textbox tbDiffConfigFile;

	@Wire
	Textbox tbLogConfigFile;

	@Wire
	Textbox tbFullHighLevel;

	@Wire
	Textbox tbDiffHighLevel;

	@Wire
	Textbox tbLogHighLevel;

	@Wire
	Textbox tbFullLowLevel;

	@Wire
	Textbox tbDiffLowLevel;

	@Wire
	Textbox tbLogLowLevel;

	@Wire
	Textbox tbFullAzureContainerName;

	@Wire
	Textbox tbDiffAzureContainerName;

	@Wire
	Textbox tbLogAzureContainerName;

    @Wire
    Textbox tbFullAzureSubFolder;

	@Wire
	Textbox tbDiffAzureSubFolder;

	@Wire
	Textbox tbLogAzureSubFolder;

	@Wire
	Textbox tbFullAzureAccountName;

	@Wire
	Textbox tbDiffAzureAccountName;

	@Wire
	Textbox tbLogAzureAccountName;

	@Wire
	Textbox tbFullAzureAccessKey;

	@Wire
	Textbox tbDiffAzureAccessKey;

	@Wire
	Textbox tbLogAzureAccessKey;

	@Wire
	Textbox tbFullAzurePrimaryArchive;

	@Wire
	Textbox tbDiffAzurePrimaryArchive;

	@Wire
	Textbox tbLogAzurePrimaryArchive;

	@Wire
	Textbox tbFullBucketName;

	@Wire
	Textbox tbDiffBucketName;

	@Wire
	Textbox tbLogBucketName;

	@Wire
	Textbox tbFullSubFolder;

	@Wire
	Textbox tbDiffSubFolder;

	@Wire
	Textbox tbLogSubFolder;

	@Wire
	Textbox tbFullSecretKey;

	@Wire
	Textbox tbDiffSecretKey;

	@Wire
	Textbox tbLogSecretKey;

	@Wire
	Textbox tbFullAccessKey;

	@Wire
	Textbox tbDiffAccessKey;

	@Wire
	Textbox tbLogAccessKey;

	@Wire
	Intbox ibFullFileSize;

	@Wire
	Intbox ibDiffFileSize;

	@Wire
	Intbox ibLogFileSize;

	@Wire
	Textbox tbFullCloudPrimaryArchive;

	@Wire
	Textbox tbDiffCloudPrimaryArchive;

	@Wire
	Textbox tbLogCloudPrimaryArchive;

	/**
	 * Stripe-count spinners, one pair per section, read by validateNumberOfStripes. The first
	 * three serve disk striping and the tape ones serve tape striping.
	 */
	@Wire
	Spinner fullNumberOfStripesSpin;

	@Wire
	Spinner diffNumberOfStripesSpin;

	@Wire
	Spinner logNumberOfStripesSpin;

	@Wire
	Spinner fullNumberOfTapeStripesSpin;

	@Wire
	Spinner diffNumberOfTapeStripesSpin;

	@Wire
	Spinner logNumberOfTapeStripesSpin;

	@Wire
	Textbox tbFullPrimaryArchiveFileAutoGen;

	@Wire
	Textbox tbDiffPrimaryArchiveFileAutoGen;

	@Wire
	Textbox tbLogPrimaryArchiveFileAutoGen;

	@Wire
	Textbox tbFullPrimaryArchiveFolder;

	@Wire
	Textbox tbDiffPrimaryArchiveFolder;

	@Wire
	Textbox tbLogPrimaryArchiveFolder;

	/**
	 * One model per backup kind, each null when the entity has no BackupOptions of that kind.
	 * Every use checks for null first, except onBeforePrev and onBeforeNext, which rely on the
	 * model existing whenever the options do.
	 */
	private BackupLocationModel fullBackupLocationModel;
	private BackupLocationModel differentialBackupLocationModel;
	private BackupLocationModel logBackupLocationModel;

	/**
	 * Set true by onBeforeNotifyStepChanged and false in afterCompose and onBeforePrev.
	 * showSQLAgentServerWarning fires only while it is true.
	 */
	private boolean focus;

	public boolean isBackupAgentSupportsTSMStripedAzure() {
		return backupAgentSupportsTSMStripedAzure;
	}

	/**
	 * validateAccessToFiles passes this object's user name and password into
	 * checkAccessAndOpenDialog. That method declares a local of the same name for its own request.
	 */
	FileLocationCredentials credentials = new FileLocationCredentials();
	/**
	 * Result of the most recent file access check. It is set true on success, and false on failure
	 * or when the credentials dialog is cancelled. validateAccessToFiles returns it after a failed
	 * access test.
	 */
	private boolean credsOkToProceed = true;

	/**
	 * The three resiliency listeners differ only in which section they serve. OK stores the
	 * dialog's settings straight onto that section's location; cancel leaves the location
	 * unchanged.
	 */
	private NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener fullNetworkResiliencySettingsDialogListener = new NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener() {
		@Override
		public void onOk(AutoResiliencySettings resiliencySettings) {
			getEntity().getFullBackupOptions().getLocation().setAutoResiliencySettings(resiliencySettings);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Differential-section resiliency listener; same behaviour as the full one.
	 */
	private NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener diffNetworkResiliencySettingsDialogListener = new NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener() {
		@Override
		public void onOk(AutoResiliencySettings resiliencySettings) {
			getEntity().getDiffBackupOptions().getLocation().setAutoResiliencySettings(resiliencySettings);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Log-section resiliency listener; same behaviour as the full one.
	 */
	private NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener logNetworkResiliencySettingsDialogListener = new NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener() {
		@Override
		public void onOk(AutoResiliencySettings resiliencySettings) {
			getEntity().getLogBackupOptions().getLocation().setAutoResiliencySettings(resiliencySettings);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * useBackupAgentAccount becomes true only for WINDOWS_ACCOUNT. The listener copies the user
	 * name and password, recomputes the displayed account label, and posts a change on the model
	 * property so the binder redraws the section.
	 */
	private PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener fullCredentialsDialogListener = new PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener() {
		@Override
		public void onOk(PolicyLocationCredentials credentials) {
			getEntity().getFullBackupOptions().getLocation().setUseBackupAgentAccount(AccountType.WINDOWS_ACCOUNT.equals(credentials.getAccountType()));
			getEntity().getFullBackupOptions().getLocation().setUserName(credentials.getUserName());
			getEntity().getFullBackupOptions().getLocation().setPassword(credentials.getPassword());
			updateLocationModelAccount(fullBackupLocationModel, getEntity().getFullBackupOptions().getLocation());
			BindUtils.postNotifyChange(null, null, BackupPolicyLocationsStepViewModel.this, "fullBackupLocationModel");
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Differential-section credentials listener; same behaviour as the full one.
	 */
	private PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener differentialCredentialsDialogListener = new PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener() {
		@Override
		public void onOk(PolicyLocationCredentials credentials) {
			getEntity().getDiffBackupOptions().getLocation().setUseBackupAgentAccount(AccountType.WINDOWS_ACCOUNT.equals(credentials.getAccountType()));
			getEntity().getDiffBackupOptions().getLocation().setUserName(credentials.getUserName());
			getEntity().getDiffBackupOptions().getLocation().setPassword(credentials.getPassword());
			updateLocationModelAccount(differentialBackupLocationModel, getEntity().getDiffBackupOptions().getLocation());
			BindUtils.postNotifyChange(null, null, BackupPolicyLocationsStepViewModel.this, "differentialBackupLocationModel");
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Log-section credentials listener; same behaviour as the full one.
	 */
	private PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener logCredentialsDialogListener = new PolicyLocationCredentialsViewModel.PolicyLocationCredentialsDialogListener() {
		@Override
		public void onOk(PolicyLocationCredentials credentials) {
			getEntity().getLogBackupOptions().getLocation().setUseBackupAgentAccount(AccountType.WINDOWS_ACCOUNT.equals(credentials.getAccountType()));
			getEntity().getLogBackupOptions().getLocation().setUserName(credentials.getUserName());
			getEntity().getLogBackupOptions().getLocation().setPassword(credentials.getPassword());
			updateLocationModelAccount(logBackupLocationModel, getEntity().getLogBackupOptions().getLocation());
			BindUtils.postNotifyChange(null, null, BackupPolicyLocationsStepViewModel.this, "logBackupLocationModel");
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Works out the account label a section shows. With an explicit account it is the user name;
	 * otherwise it is the SQL Server Agent service account name when the action is
	 * SQL_SERVER_AGENT, and the backup agent account name in every other case.
	 */
	private void updateLocationModelAccount(BackupLocationModel locationModel, PolicyLocation location) {
		if (location.isUseBackupAgentAccount()) {
			locationModel.setAccount(location.getUserName());
		} else {
			if (getEntity().getActionTypeIndex() == Action.SQL_SERVER_AGENT.getId()) {
				locationModel.setAccount(AccountType.SQL_SERVER_AGENT_SERVICE_ACCOUNT.getName());
			} else {
				locationModel.setAccount(AccountType.SQL_SAFE_BACKUP_AGENT.getName());
			}
		}
	}

	public BackupLocationModel getFullBackupLocationModel() {
		return fullBackupLocationModel;
	}

	public void setFullBackupLocationModel(BackupLocationModel fullBackupLocationModel) {
		this.fullBackupLocationModel = fullBackupLocationModel;
	}

	public BackupLocationModel getDifferentialBackupLocationModel() {
		return differentialBackupLocationModel;
	}

	public void setDifferentialBackupLocationModel(BackupLocationModel differentialBackupLocationModel) {
		this.differentialBackupLocationModel = differentialBackupLocationModel;
	}

	public BackupLocationModel getLogBackupLocationModel() {
		return logBackupLocationModel;
	}

	public void setLogBackupLocationModel(BackupLocationModel logBackupLocationModel) {
		this.logBackupLocationModel = logBackupLocationModel;
	}

	/**
	 * Reads the options through getParentWizardViewModel rather than getEntity, and is true
	 * exactly when full options exist. onShow re-notifies this property so the section appears or
	 * disappears after earlier steps change the entity.
	 */
	public boolean getShowFullBackupSection() {
		BackupOptions backupOptions = getParentWizardViewModel().getWizardEntity().getFullBackupOptions();
		if (backupOptions != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True exactly when differential options exist on the wizard entity.
	 */
	public boolean getShowDifferentialBackupSection() {
		BackupOptions backupOptions = getParentWizardViewModel().getWizardEntity().getDiffBackupOptions();
		if (backupOptions != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True exactly when log options exist on the wizard entity.
	 */
	public boolean getShowLogBackupSection() {
		BackupOptions backupOptions = getParentWizardViewModel().getWizardEntity().getLogBackupOptions();
		if (backupOptions != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getNextStepZul() {
		return "~./sqlsafe/parts/dialogs/backupPolicy/steps/backupPolicySchedulesView.zul";
	}

	/**
	 * Help page address for this step.
	 */
	@Override
	public String getHelpUrl() {
		return "https://help.example/x/BHd2BwI";
	}

	@Override
	public boolean isFirst() {
		return false;
	}

	@Override
	public String getTips() {
		return getLabel("Labels.sql-safe.backup-policy.locations-step-tip");
	}

	/**
	 * Lets showSQLAgentServerWarning fire during the next onBeforeNext, once the step has been
	 * reached.
	 */
	@Override
	public void onBeforeNotifyStepChanged() {
		super.onBeforeNotifyStepChanged();
		focus = true;
	}

	@AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ContextParam(ContextType.BINDER) Binder binder) {
		Selectors.wireComponents(view, this, false);

		this.binder = binder;
		focus = false;
		setText();
	}

	/**
	 * Subscribes both removal listeners each time it is called. Models are built here only when
	 * SessionUtil.canAccess is false; otherwise onShow builds them. setText then fills the folder
	 * boxes from whatever models exist.
	 */
	@Override
	public void onAfterWire() {
		subscribeForRemoveFileNameEvent();
		subscribeForRemoveTsmStripedFileNameEvent();
		if (!SessionUtil.canAccess()) {
			initModels();
		}
		setText();
	}

	/**
	 * Clears the container, then appends one row per stripe count, numbered 1 to n. Each row
	 * receives the model and its container through the attribute map. One empty string is appended
	 * to the model's list per row created, and existing entries are not removed. For example,
	 * tapeStripes = 3 gives rows 1, 2 and 3 and three appended "" entries.
	 */
	private void prepareStripesForParticularModel(BackupLocationModel model, Div component, LocationType locType) {
		if (component.getChildren() != null) {
			component.getChildren().clear();
		}
		int numberOfStripes = 0;
		// Tape striping uses tapeStripes, tapeStripedFiles and the TSM row template. Every other
		// type uses stripes, stripedFiles and the plain template.
		if (locType.equals(LocationType.TAPE_STRIPED)) {
			numberOfStripes = model.tapeStripes;
			for (int i = 1; i <= numberOfStripes; i++) {
				Map<String, Object> attr2 = Maps.newHashMap();
				model.getTapeStripedFiles().add("");
				attr2.put("fileNameNumber", i);
				attr2.put("model", model);
				attr2.put("component", component);
				component.appendChild(Executions.createComponents(TSM_STRIPED_FILENAME_LOCATION_ZUL, null, attr2));
			}
		} else {
			numberOfStripes = model.stripes;
			for (int i = 1; i <= numberOfStripes; i++) {
				Map<String, Object> attr2 = Maps.newHashMap();
				model.getStripedFiles().add("");
				attr2.put("fileNameNumber", i);
				attr2.put("model", model);
				attr2.put("component", component);
				component.appendChild(Executions.createComponents(FILENAME_LOCATION_ZUL, null, attr2));
			}
		}
	}

	/**
	 * For each present section, fills a missing location from getDefaultLocation, which can return
	 * null after a service error. It then wraps the location and builds rows in both the disk and
	 * tape stripe divs, so switching location type later already has rows in place.
	 */
	private void initModels() {
		// mirror2Visible depends on the native backup type, which earlier steps may have changed.
		BindUtils.postNotifyChange(null, null, this, "mirror2Visible");
		if (getEntity().getFullBackupOptions() != null) {
			if (getEntity().getFullBackupOptions().getLocation() == null) {
				getEntity().getFullBackupOptions().setLocation(getDefaultLocation());
			}
			fullBackupLocationModel = wrapPolicyLocation(getEntity().getFullBackupOptions());
		}
		if (getEntity().getDiffBackupOptions() != null) {
			if (getEntity().getDiffBackupOptions().getLocation() == null) {
				getEntity().getDiffBackupOptions().setLocation(getDefaultLocation());
			}
			differentialBackupLocationModel = wrapPolicyLocation(getEntity().getDiffBackupOptions());
		}
		if (getEntity().getLogBackupOptions() != null) {
			if (getEntity().getLogBackupOptions().getLocation() == null) {
				getEntity().getLogBackupOptions().setLocation(getDefaultLocation());
			}
			logBackupLocationModel = wrapPolicyLocation(getEntity().getLogBackupOptions());
		}

		if (fullBackupLocationModel != null) {
			prepareStripesForParticularModel(fullBackupLocationModel, fullFilesLocationDiv, LocationType.STRIPED);
			prepareStripesForParticularModel(fullBackupLocationModel, fullFilesTapeStripedLocationDiv, LocationType.TAPE_STRIPED);
		}
		if (differentialBackupLocationModel != null) {
			prepareStripesForParticularModel(differentialBackupLocationModel, differentialFilesLocationDiv, LocationType.STRIPED);
			prepareStripesForParticularModel(differentialBackupLocationModel, differentialFilesTapeStripedLocationDiv, LocationType.TAPE_STRIPED);
		}
		if (logBackupLocationModel != null) {
			prepareStripesForParticularModel(logBackupLocationModel, logFilesLocationDiv, LocationType.STRIPED);
			prepareStripesForParticularModel(logBackupLocationModel, logFilesTapeStripedLocationDiv, LocationType.TAPE_STRIPED);
		}

		// The feature is only supported by agent starting from version 8.3
		setText();
		// Combines the agent versions with AND. For example, agents at "8.4" and "8.2" give true
		// and then false, so the result is false.
		boolean result = true;
		for (SelectedInstance selectedInstance : getEntity().getSelectedInstances()) {
			result &= isVersionGreaterOrEqual(selectedInstance.getBackupAgentCurrentVersion(), "8.3");
		}
		backupAgentSupportsTSMStripedAzure = result;
	}

	/**
	 * Runs when a stripe spinner is edited, and returns at once if the spinner value is outside 2
	 * to 64. The container is found as the next sibling of the trigger component's parent, so the
	 * page layout must keep the spinner's wrapper directly before the stripe div.
	 */
	@Command
	public void addRemoveStripe(@ContextParam(ContextType.TRIGGER_EVENT) InputEvent event,
														 @BindingParam("component") Component component,
														 @BindingParam("model") BackupLocationModel model) {

		if (!validateNumberOfStripes((Spinner) event.getTarget())) {
			return;
		}

		Div div = (Div) component.getParent().getNextSibling();

		// The current row count is the number of children the div has now; the target is the typed
		// value.
		int stripesCountBeforeAction = div.getChildren().size();
		int stripesCountAfterAction = Integer.parseInt(event.getValue());

		// Grows the list one stripe at a time. Each new list entry copies the first stripe's name
		// and the new row is numbered index + 1. Going from 2 to 4 inserts copies at positions 2
		// and 3 and adds rows 3 and 4. The list's first entry must exist for the copy.
		for (; stripesCountBeforeAction < stripesCountAfterAction; stripesCountBeforeAction++) {
			if (model.getLocationType().equals(LocationType.TAPE_STRIPED)) {
				String template = model.getTapeStripedFiles().get(0);
				model.getTapeStripedFiles().add(stripesCountBeforeAction, template);
				Map<String, Object> attr2 = Maps.newHashMap();
				attr2.put("fileNameNumber", stripesCountBeforeAction + 1);
				attr2.put("model", model);
				attr2.put("component", div);
				div.appendChild(Executions.createComponents(TSM_STRIPED_FILENAME_LOCATION_ZUL, null, attr2));
			} else if (model.getLocationType().equals(LocationType.STRIPED)) {
				String template = model.getStripedFiles().get(0);
				model.getStripedFiles().add(stripesCountBeforeAction, template);
				Map<String, Object> attr2 = Maps.newHashMap();
				attr2.put("fileNameNumber", stripesCountBeforeAction + 1);
				attr2.put("model", model);
				attr2.put("component", div);
				div.appendChild(Executions.createComponents(FILENAME_LOCATION_ZUL, null, attr2));
			}
			triggerCanRemoveEvent(div);
		}
		// Shrinks from the end. Going from 4 to 2 removes the last row and list entry twice, so
		// the surviving rows keep their numbers.
		for (; stripesCountBeforeAction > stripesCountAfterAction; stripesCountBeforeAction--) {
			div.removeChild(div.getChildren().remove(div.getChildren().size() - 1));
			if (model.getLocationType().equals(LocationType.TAPE_STRIPED)) {
				model.getTapeStripedFiles().remove(stripesCountBeforeAction - 1);
			} else if (model.getLocationType().equals(LocationType.STRIPED)) {
				model.getStripedFiles().remove(stripesCountBeforeAction - 1);
			}
			triggerCanRemoveEvent(div);
		}
	}

	/**
	 * The three account commands open the credentials dialog prefilled from that section's
	 * location and the action type; the matching listener applies the result.
	 */
	@Command
	public void chooseFullAccount() {
		PolicyLocationCredentialsViewModel.showPolicyLocationCredentialsDialog(getEntity().getFullBackupOptions().getLocation(), getEntity().getActionTypeIndex(), fullCredentialsDialogListener);
	}

	@Command
	public void chooseDifferentialAccount() {
		PolicyLocationCredentialsViewModel.showPolicyLocationCredentialsDialog(getEntity().getDiffBackupOptions().getLocation(), getEntity().getActionTypeIndex(), differentialCredentialsDialogListener);
	}

	@Command
	public void chooseLogAccount() {
		PolicyLocationCredentialsViewModel.showPolicyLocationCredentialsDialog(getEntity().getLogBackupOptions().getLocation(), getEntity().getActionTypeIndex(), logCredentialsDialogListener);
	}

	/**
	 * The three resiliency commands open the dialog with the section's current settings; the
	 * matching listener stores the outcome.
	 */
	@Command
	public void showFullConfigureResiliency() {
		NetworkResiliencySettingsViewModel.showNetworkResiliencySettingsDialog(fullNetworkResiliencySettingsDialogListener,
				getEntity().getFullBackupOptions().getLocation().getAutoResiliencySettings());
	}

	@Command
	public void showDifferentialConfigureResiliency() {
		NetworkResiliencySettingsViewModel.showNetworkResiliencySettingsDialog(diffNetworkResiliencySettingsDialogListener,
				getEntity().getDiffBackupOptions().getLocation().getAutoResiliencySettings());
	}

	@Command
	public void showLogConfigureResiliency() {
		NetworkResiliencySettingsViewModel.showNetworkResiliencySettingsDialog(logNetworkResiliencySettingsDialogListener,
				getEntity().getLogBackupOptions().getLocation().getAutoResiliencySettings());
	}

	/**
	 * Writes the chosen location type id to the entity at once rather than waiting for
	 * unwrapPolicyLocation. For DATA_DOMAIN it also forces compression and encryption to NONE. It
	 * then notifies "entity" so bound option fields refresh.
	 */
	@Command
	public void setNoneToEncryptionAndCompression(@BindingParam("backupOptions") BackupOptions backupOptions,
																								@BindingParam("locationModel") BackupLocationModel locationModel) {
		backupOptions.getLocation().setType(locationModel.getLocationType().getId());
		if (locationModel.getLocationType().equals(LocationType.DATA_DOMAIN)) {
			backupOptions.setCompressionType(CompressionType.NONE.getId());
			backupOptions.setEncryption(EncryptionType.NONE.getId());
		}
		BindUtils.postNotifyChange(null, null, this, "entity");
	}

	/**
	 * The removal queue is session-wide, so other views can publish on it too. Only containers
	 * belonging to this step are handled.
	 */
	private boolean isOwnStripeDiv(Component component) {
		return component == fullFilesLocationDiv || component == fullFilesTapeStripedLocationDiv
				|| component == differentialFilesLocationDiv || component == differentialFilesTapeStripedLocationDiv
				|| component == logFilesLocationDiv || component == logFilesTapeStripedLocationDiv;
	}

	/**
	 * Looks the queue up and creates it if needed. The listener unsubscribes itself once the
	 * step's root div is detached (getPage is null), so stale instances stop reacting. It ignores
	 * payloads of other types and foreign containers.
	 */
	private void subscribeForRemoveFileNameEvent() {
		final EventQueue<Event> eq = EventQueues.lookup("removeFilenameEventQueue", "session", true);
		eq.subscribe(new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (locationsBackupPolicyView != null && locationsBackupPolicyView.getPage() == null) {
					eq.unsubscribe(this);
					return;
				}
				if (!(event.getData() instanceof FilenameLocationViewModel.ModelNumber)) {
					return;
				}
				FilenameLocationViewModel.ModelNumber model =
						(FilenameLocationViewModel.ModelNumber) event.getData();
				if (!isOwnStripeDiv(model.getComponent())) {
					return;
				}
				// filenameNumber is 1-based. Removing row 3 of 4 sets stripes to 3 and removes
				// list index 2 and child 2, then notifies "stripes" so the spinner shows the new
				// count.
				model.getModel().setStripes(model.getModel().getStripes() - 1);
				model.getModel().getStripedFiles().remove(model.getFilenameNumber() - 1);
				model.getComponent().removeChild(
						model.getComponent().getChildren().get(model.getFilenameNumber() - 1));
				BindUtils.postNotifyChange(null, null, model.getModel(), "stripes");
				triggerUpdateFilenameEvent(model);
				triggerCanRemoveEvent(model.getComponent());
			}
		});
	}

	/**
	 * Uses lookup without creating the queue. If no row has opened the queue yet, the event is
	 * dropped.
	 */
	private void triggerUpdateFilenameEvent(FilenameLocationViewModel.ModelNumber model) {
		EventQueue<Event> eq = EventQueues.lookup(UPDATE_FILENAME_EVENT_QUEUE, "session", false);
		if (eq != null) {
			eq.publish(new Event(UPDATE_FILENAME_EVENT, null, model));
		}
	}

	/**
	 * Subscribes to the same queue name as the disk-stripe listener. Both listeners receive every
	 * event, and the payload's instanceof check decides which one acts.
	 */
	private void subscribeForRemoveTsmStripedFileNameEvent() {
		final EventQueue<Event> eq = EventQueues.lookup("removeFilenameEventQueue", "session", true);
		eq.subscribe(new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (locationsBackupPolicyView != null && locationsBackupPolicyView.getPage() == null) {
					eq.unsubscribe(this);
					return;
				}
				if (!(event.getData() instanceof TsmStripedFilenameLocationViewModel.ModelNumber)) {
					return;
				}
				TsmStripedFilenameLocationViewModel.ModelNumber model =
						(TsmStripedFilenameLocationViewModel.ModelNumber) event.getData();
				if (!isOwnStripeDiv(model.getComponent())) {
					return;
				}
				// Mirrors the disk-stripe case, but on tapeStripes and tapeStripedFiles. For
				// example, removing row 2 of 3 leaves tapeStripes at 2.
				model.getModel().setTapeStripes(model.getModel().getTapeStripes() - 1);
				model.getModel().getTapeStripedFiles().remove(model.getFilenameNumber() - 1);
				model.getComponent().removeChild(
						model.getComponent().getChildren().get(model.getFilenameNumber() - 1));
				BindUtils.postNotifyChange(null, null, model.getModel(), "tapeStripes");
				triggerUpdateTsmStripedFilenameEvent(model);
				triggerCanRemoveEvent(model.getComponent());
			}
		});
	}

	private void triggerUpdateTsmStripedFilenameEvent(TsmStripedFilenameLocationViewModel.ModelNumber model) {
		EventQueue<Event> eq = EventQueues.lookup(UPDATE_FILENAME_EVENT_QUEUE, "session", false);
		if (eq != null) {
			eq.publish(new Event(UPDATE_FILENAME_EVENT, null, model));
		}
	}

	/**
	 * Shared by add, remove and both removal listeners. Like the update trigger, it publishes only
	 * if the queue already exists.
	 */
	private void triggerCanRemoveEvent(Div component) {
		EventQueue<Event> eq = EventQueues.lookup(CAN_REMOVE_EVENT_QUEUE, "session", false);
		if (eq != null) {
			eq.publish(new Event(CAN_REMOVE_EVENT, null, component));
		}
	}

	/**
	 * Editable state for one section. The outer class creates it only in wrapPolicyLocation
	 * through the package-private constructor, and reads it back in unwrapPolicyLocation. Being a
	 * static nested class, the outer code can read its private fields directly, as setText does.
	 */
	public static class BackupLocationModel {
		private ListModelList<LocationType> locationTypes;
		private LocationType locationType = LocationType.SINGLE;

		private ListModelList<IfArchiveExistActionType> ifArchiveExistTypes;
		private ListModelList<TimeUnit> primaryArchiveRemoveFilesTimeUnits;
		private ListModelList<TimeUnit> mirrorArchiveTimeUnits;
		private String account;
		private ListModelList<String> cloudRegionModelList;
		private ListModelList<StorageClassType> storageClassTypesModelList;

		private boolean networkResiliency;
		private boolean removeOldFiles;
		private boolean addUtcDate;
		private boolean mirrorArchives;
		private boolean removeMirrorOldFiles;
		private int stripes = 2;
		private int tapeStripes = 2;
		private String primaryArchiveFolder;
		private String primaryArchiveFilePartial;
		private String primaryArchiveFile;
		private int removeOldFilesAge;
		private int removeMirrorOldFilesAge;

		private List<String> stripedFiles;
		private List<String> tapeStripedFiles;
		private String cloudPrimaryArchive;
		private String azurePrimaryArchive;

		/**
		 * Fills the option lists from the full enum lists. It defaults both removal units to WEEKS
		 * with an age of 1, uses SINGLE as the type and 2 for both stripe counts, and starts with
		 * empty stripe lists.
		 */
		BackupLocationModel() {
			locationTypes = new ListModelList<>(LocationType.getLocationTypes());
			ifArchiveExistTypes = new ListModelList<>(IfArchiveExistActionType.valuesAsList());
			primaryArchiveRemoveFilesTimeUnits = new ListModelList<>(TimeUnit.getAll());
			mirrorArchiveTimeUnits = new ListModelList<>(TimeUnit.getAll());
			cloudRegionModelList = new ListModelList<>();
			storageClassTypesModelList = new ListModelList<>(StorageClassType.valuesAsList());
			primaryArchiveRemoveFilesTimeUnits.setSelection(Lists.newArrayList(TimeUnit.WEEKS));
			mirrorArchiveTimeUnits.setSelection(Lists.newArrayList(TimeUnit.WEEKS));
			removeOldFilesAge = 1;
			removeMirrorOldFilesAge = 1;
			stripedFiles = new ArrayList<>();
			tapeStripedFiles = new ArrayList<>();
		}

		/**
		 * Every type except STRIPED has a single primary archive.
		 */
		public boolean isPrimaryArchive() {
			return !LocationType.STRIPED.equals(locationType);
		}

		/**
		 * Mirroring is offered only for types outside these five, for example SINGLE.
		 */
		public boolean isMirrorArchive() {
			return !LocationType.STRIPED.equals(locationType) && !LocationType.TAPE.equals(locationType) &&
					!LocationType.AMAZON_S3_CLOUD.equals(locationType) &&
					!LocationType.TAPE_STRIPED.equals(locationType) &&
					!LocationType.MICROSOFT_AZURE_CLOUD.equals(locationType);
		}

		public boolean isStripedArchive() {
			return LocationType.STRIPED.equals(locationType);
		}

		public boolean isCloud() {
			return LocationType.AMAZON_S3_CLOUD.equals(locationType);
		}

		public boolean isAzureCloud() {return LocationType.MICROSOFT_AZURE_CLOUD.equals(locationType); };
		public boolean isTape() {return LocationType.TAPE.equals(locationType); };
		public boolean isTapeStriped() {return LocationType.TAPE_STRIPED.equals(locationType); };

		public ListModelList<LocationType> getLocationTypes() {
			return locationTypes;
		}

		public void setLocationTypes(ListModelList<LocationType> locationTypes) {
			this.locationTypes = locationTypes;
		}

		public LocationType getLocationType() {
			return locationType;
		}

		/**
		 * The binder recomputes these derived flags when the type changes. A new type-dependent
		 * getter needs its name added here.
		 */
		@NotifyChange({"primaryArchive","mirrorArchive","stripedArchive","tape", "tapeStriped",
				"cloud", "cloudPrimaryArchive", "azureCloud", "azurePrimaryArchive" })
		public void setLocationType(LocationType locationType) {
			this.locationType = locationType;
		}

		public ListModelList<IfArchiveExistActionType> getIfArchiveExistTypes() {
			return ifArchiveExistTypes;
		}

		public void setIfArchiveExistTypes(ListModelList<IfArchiveExistActionType> ifArchiveExistTypes) {
			this.ifArchiveExistTypes = ifArchiveExistTypes;
		}

		public ListModelList<TimeUnit> getPrimaryArchiveRemoveFilesTimeUnits() {
			return primaryArchiveRemoveFilesTimeUnits;
		}

		public void setPrimaryArchiveRemoveFilesTimeUnits(ListModelList<TimeUnit> primaryArchiveRemoveFilesTimeUnits) {
			this.primaryArchiveRemoveFilesTimeUnits = primaryArchiveRemoveFilesTimeUnits;
		}

		public ListModelList<TimeUnit> getMirrorArchiveTimeUnits() {
			return mirrorArchiveTimeUnits;
		}

		public void setMirrorArchiveTimeUnits(ListModelList<TimeUnit> mirrorArchiveTimeUnits) {
			this.mirrorArchiveTimeUnits = mirrorArchiveTimeUnits;
		}

		public boolean isNetworkResiliency() {
			return networkResiliency;
		}

		public void setNetworkResiliency(boolean networkResiliency) {
			this.networkResiliency = networkResiliency;
		}

		public boolean isRemoveOldFiles() {
			return removeOldFiles;
		}

		public boolean isAddUtcDate() {
			return addUtcDate;
		}

		public void setRemoveOldFiles(boolean removeOldFiles) {
			this.removeOldFiles = removeOldFiles;
		}

		public void setAddUtcDate(boolean addUtcDate) {
			this.addUtcDate = addUtcDate;
		}

		/**
		 * True only when both flags are set, so turning mirroring off also reads as "remove old
		 * mirrors" off. unwrapPolicyLocation stores that combined value, and setMirrorArchives
		 * notifies this property for the same reason.
		 */
		public boolean isRemoveMirrorOldFiles() {
			return removeMirrorOldFiles && mirrorArchives;
		}

		public void setRemoveMirrorOldFiles(boolean removeMirrorOldFiles) {
			this.removeMirrorOldFiles = removeMirrorOldFiles;
		}

		public boolean isMirrorArchives() {
			return mirrorArchives;
		}

		@NotifyChange({"mirrorArchives", "removeMirrorOldFiles"})
		public void setMirrorArchives(boolean mirrorArchives) {
			this.mirrorArchives = mirrorArchives;
		}

		public int getStripes() {
			return stripes;
		}

		public void setStripes(int stripes) {
			this.stripes = stripes;
		}

		public int getTapeStripes() {
			return tapeStripes;
		}

		public void setTapeStripes(int tapeStripes) {
			this.tapeStripes = tapeStripes;
		}

		public String getPrimaryArchiveFolder() {
			return primaryArchiveFolder;
		}

		/**
		 * A value is kept only if it matches FOLDER_REGEX; otherwise the previous folder stays. A
		 * null argument throws NullPointerException from String.matches.
		 */
		public void setPrimaryArchiveFolder(String primaryArchiveFolder) {
			if (primaryArchiveFolder.matches(FOLDER_REGEX)) {
				this.primaryArchiveFolder = primaryArchiveFolder;
			}
		}

		public String getPrimaryArchiveFilePartial() {
			return primaryArchiveFilePartial;
		}

		public void setPrimaryArchiveFilePartial(String primaryArchiveFilePartial) {
			this.primaryArchiveFilePartial = primaryArchiveFilePartial;
		}

		/**
		 * Built from the folder and the partial name, not from the primaryArchiveFile field. For
		 * example, "C:\B\" plus "db.bak" gives "C:\B\db.bak". A null folder counts as empty.
		 */
		public String getPrimaryArchiveFile() {
			return (getPrimaryArchiveFolder() != null ? getPrimaryArchiveFolder() : "") + getPrimaryArchiveFilePartial();
		}

		/**
		 * Stores the raw field that setText reads directly. It does not change what
		 * getPrimaryArchiveFile returns.
		 */
		public void setPrimaryArchiveFile(String primaryArchiveFile) {
			this.primaryArchiveFile = primaryArchiveFile;
		}

		public List<String> getStripedFiles() {
			return stripedFiles;
		}

		public void setStripedFiles(List<String> stripedFiles) {
			this.stripedFiles = stripedFiles;
		}

		public List<String> getTapeStripedFiles() {
			return tapeStripedFiles;
		}

		public void setTapeStripedFiles(List<String> tapeStripedFiles) {
			this.tapeStripedFiles = tapeStripedFiles;
		}

		public int getRemoveOldFilesAge() {
			return removeOldFilesAge;
		}

		public void setRemoveOldFilesAge(int removeOldFilesAge) {
			this.removeOldFilesAge = removeOldFilesAge;
		}

		public int getRemoveMirrorOldFilesAge() {
			return removeMirrorOldFilesAge;
		}

		public void setRemoveMirrorOldFilesAge(int removeMirrorOldFilesAge) {
			this.removeMirrorOldFilesAge = removeMirrorOldFilesAge;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public ListModelList<String> getCloudRegionModelList() {
			return cloudRegionModelList;
		}

		public void setCloudRegionModelList(ListModelList<String> cloudRegionModelList) {
			this.cloudRegionModelList = cloudRegionModelList;
		}

		public ListModelList<StorageClassType> getStorageClassTypesModelList() {
			return storageClassTypesModelList;
		}

		public void setStorageClassTypesModelList(ListModelList<StorageClassType> storageClassTypesModelList) {
			this.storageClassTypesModelList = storageClassTypesModelList;
		}

		public String getCloudPrimaryArchive() {
			return cloudPrimaryArchive;
		}

		public void setCloudPrimaryArchive(String cloudPrimaryArchive) {
			this.cloudPrimaryArchive = cloudPrimaryArchive;
		}

		public String getAzurePrimaryArchive() {
			return azurePrimaryArchive;
		}

		public void setAzurePrimaryArchive(String azurePrimaryArchive) {
			this.azurePrimaryArchive = azurePrimaryArchive;
		}
	}

	/**
	 * For MONITOR_ONLY the step is skipped in the direction of travel. Otherwise, when
	 * SessionUtil.canAccess holds, it fixes extensions before rebuilding models, so wrapped names
	 * already carry the current file type, then re-notifies the section flags and models. Guest
	 * disabling always runs.
	 */
	@Override
	public void onShow(BackupPolicyModel wizardSaveEntity, boolean wasMovedForward) {
		super.onShow(wizardSaveEntity, wasMovedForward);
		if (wizardSaveEntity.getActionTypeIndex() == Action.MONITOR_ONLY.getId()) {
			if (wasMovedForward) {
				getParentWizardViewModel().goNext();
			} else {
				getParentWizardViewModel().goPrev();
			}
		} else {
			if (SessionUtil.canAccess()) {
				setBackupFileExtention();
				initModels();
				BindUtils.postNotifyChange(null, null, this, "showFullBackupSection");
				BindUtils.postNotifyChange(null, null, this, "showDifferentialBackupSection");
				BindUtils.postNotifyChange(null, null, this, "showLogBackupSection");
				BindUtils.postNotifyChange(null, null, this, "fullBackupLocationModel");
				BindUtils.postNotifyChange(null, null, this, "differentialBackupLocationModel");
				BindUtils.postNotifyChange(null, null, this, "logBackupLocationModel");
			}
			BindUtils.postNotifyChange(null, null, this, "entity");
		}
		WebUtil.disableComponentsIfGuest(locationsBackupPolicyView, binder);
	}

	/**
	 * Tab label, fixed position 4 in the wizard, and width.
	 */
	@Override
	public WizardTab getTab() {
		return new BackupPolicyWizardTab(getLabel("Labels.sql-safe.locations"), this, 4, "130px");
	}

	/**
	 * Validation short-circuits: full, then differential, then log. The first failing section
	 * stops the check, and later sections show no errors until it passes.
	 */
	@Override
	public boolean isValid() {
		return validateFull() && validateDiff() && validateLog();
	}

	/**
	 * Going back saves only each section's location type, plus the tape map rule. Other edits stay
	 * in the models until onBeforeNext unwraps them.
	 */
	@Override
	public void onBeforePrev(BackupPolicyModel wizardSaveEntity) {
		super.onBeforePrev(wizardSaveEntity);
		focus = false;
		if (wizardSaveEntity.getActionTypeIndex() != Action.MONITOR_ONLY.getId()) {
			if (getEntity().getFullBackupOptions() != null) {
				getEntity().getFullBackupOptions().getLocation().setType(fullBackupLocationModel.getLocationType().getId());
				modifyBackupOptionsOnTapeLocationType(getEntity().getFullBackupOptions());
			}
			if (getEntity().getDiffBackupOptions() != null) {
				getEntity().getDiffBackupOptions().getLocation().setType(differentialBackupLocationModel.getLocationType().getId());
				modifyBackupOptionsOnTapeLocationType(getEntity().getDiffBackupOptions());
			}
			if (getEntity().getLogBackupOptions() != null) {
				getEntity().getLogBackupOptions().getLocation().setType(logBackupLocationModel.getLocationType().getId());
				modifyBackupOptionsOnTapeLocationType(getEntity().getLogBackupOptions());
			}
		}
	}

	/**
	 * For MONITOR_ONLY, one default PolicyLocation object is shared by all present sections.
	 * Otherwise each section's edits are unwrapped into its existing location, maps are turned off
	 * for tape, and the agent account warning may be shown.
	 */
	@Override
	public void onBeforeNext(BackupPolicyModel wizardSaveEntity) {
		super.onBeforeNext(wizardSaveEntity);
		if (wizardSaveEntity.getActionTypeIndex() == Action.MONITOR_ONLY.getId()) {
			PolicyLocation defaultPolicyLocation = getDefaultLocation();
			if(getEntity().getFullBackupOptions() != null) {
				getEntity().getFullBackupOptions().setLocation(defaultPolicyLocation);
			}
			if(getEntity().getDiffBackupOptions() != null) {
				getEntity().getDiffBackupOptions().setLocation(defaultPolicyLocation);
			}
			if(getEntity().getLogBackupOptions() != null) {
				getEntity().getLogBackupOptions().setLocation(defaultPolicyLocation);
			}
		} else {
			if (getEntity().getFullBackupOptions() != null) {
				getEntity().getFullBackupOptions().setLocation(
						unwrapPolicyLocation(fullBackupLocationModel, getEntity().getFullBackupOptions().getLocation()));
				modifyBackupOptionsOnTapeLocationType(getEntity().getFullBackupOptions());
				showSQLAgentServerWarning(getEntity().getFullBackupOptions().getLocation());
			}
			if (getEntity().getDiffBackupOptions() != null) {
				getEntity().getDiffBackupOptions().setLocation(
						unwrapPolicyLocation(differentialBackupLocationModel, getEntity().getDiffBackupOptions().getLocation()));
				modifyBackupOptionsOnTapeLocationType(getEntity().getDiffBackupOptions());
				showSQLAgentServerWarning(getEntity().getDiffBackupOptions().getLocation());
			}
			if (getEntity().getLogBackupOptions() != null) {
				getEntity().getLogBackupOptions().setLocation(
						unwrapPolicyLocation(logBackupLocationModel, getEntity().getLogBackupOptions().getLocation()));
				modifyBackupOptionsOnTapeLocationType(getEntity().getLogBackupOptions());
				showSQLAgentServerWarning(getEntity().getLogBackupOptions().getLocation());
			}
		}
	}

	/**
	 * Asks FileAccess whether the listed paths are reachable with the given account. On failure it
	 * clears credsOkToProceed, and opens the credentials dialog only when not already called from
	 * that dialog (window null). On success it copies the user name and password into every
	 * present section and closes the dialog.
	 */
	public void checkAccessAndOpenDialog(List<String> fileName, List<Long> instanceId,
																			  String userName, String password, Window window) {
		FileLocationCredentials credentials = new FileLocationCredentials();
		credentials.setFileName(fileName);
		credentials.setInstanceId(instanceId);
		credentials.setUserName(userName);
		credentials.setPassword(password);
		if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {
			credsOkToProceed = false;
			if (window == null) {
				FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
			}
			return;
		}
		credsOkToProceed = true;
		if (getEntity().getFullBackupOptions() != null &&
				getEntity().getFullBackupOptions().getLocation() != null) {
			getEntity().getFullBackupOptions().getLocation().setUserName(userName);
			getEntity().getFullBackupOptions().getLocation().setPassword(password);
		}
		if (getEntity().getDiffBackupOptions() != null &&
				getEntity().getDiffBackupOptions().getLocation() != null) {
			getEntity().getDiffBackupOptions().getLocation().setUserName(userName);
			getEntity().getDiffBackupOptions().getLocation().setPassword(password);
		}
		if (getEntity().getLogBackupOptions() != null &&
				getEntity().getLogBackupOptions().getLocation() != null) {
			getEntity().getLogBackupOptions().getLocation().setUserName(userName);
			getEntity().getLogBackupOptions().getLocation().setPassword(password);
		}
		if (window != null) {
			window.detach();
		}
	}

	/**
	 * On OK, the dialog's message label is set to the could-not-connect text before the recheck. A
	 * successful recheck detaches the window, so the text is only seen when access still fails.
	 */
	private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener = new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {
		@Override
		public void onOk(FileLocationCredentials fileCredentials, Window window) {
			((Label) window.getFellow("displayMessageText")).setValue(
					getLabel("Messages.sql-safe.error-message.could-not-connect"));
			((Label) window.getFellow("displayMessageText")).applyProperties();
			checkAccessAndOpenDialog(fileCredentials.getFileName(), fileCredentials.getInstanceId(),
					fileCredentials.getUserName(), fileCredentials.getPassword(), window);
		}

		// Cancelling leaves the step blocked: validateAccessToFiles will return false.
		@Override
		public void onCancel(FileLocationCredentials credentials) {
			credsOkToProceed = false;
			WebUtil.showErrorBoxWithAccessDeniedMessage("",
					getLabel("Messages.sql-safe.fail-acess-file"));
		}
	};

	/**
	 * BAK file type turns names ending in the safe extension into the bak one; any other type does
	 * the reverse.
	 */
	private void setBackupFileExtention() {
		if (getEntity().getBackupFileType() == BackupFileType.BAK.getId()) {
			changeFileNameExtentions(FILE_TYPE_EXTENTION_SAFE, FILE_TYPE_EXTENTION_BAK);
		} else {
			changeFileNameExtentions(FILE_TYPE_EXTENTION_BAK, FILE_TYPE_EXTENTION_SAFE);
		}
	}

	/**
	 * Rewrites every place a file name lives: the default name template, each present section's
	 * location, and each existing model. It must run before initModels so freshly wrapped models
	 * see converted names.
	 */
	private void changeFileNameExtentions(String currentFileExtention, String newFileExtention) {

		if (getEntity().getDefaultBackupFilenameTemplate() != null &&
				!getEntity().getDefaultBackupFilenameTemplate().trim().isEmpty()) {
			getEntity().setDefaultBackupFilenameTemplate(changeFileExtention(
					getEntity().getDefaultBackupFilenameTemplate(), currentFileExtention, newFileExtention));
		}
		if (getEntity().getFullBackupOptions() != null &&
				getEntity().getFullBackupOptions().getLocation() != null) {

			changePolicyLocationFileNameExtentions(getEntity().getFullBackupOptions().getLocation(), currentFileExtention, newFileExtention);
		}
		if (getEntity().getDiffBackupOptions() != null &&
				getEntity().getDiffBackupOptions().getLocation() != null) {
			changePolicyLocationFileNameExtentions(getEntity().getDiffBackupOptions().getLocation(), currentFileExtention, newFileExtention);
		}
		if (getEntity().getLogBackupOptions() != null &&
				getEntity().getLogBackupOptions().getLocation() != null) {
			changePolicyLocationFileNameExtentions(getEntity().getLogBackupOptions().getLocation(), currentFileExtention, newFileExtention);
		}
		if (fullBackupLocationModel != null) {
			changeBackupLocationModelFileExtentions(fullBackupLocationModel, currentFileExtention, newFileExtention);
		}
		if (differentialBackupLocationModel != null) {
			changeBackupLocationModelFileExtentions(differentialBackupLocationModel, currentFileExtention, newFileExtention);
		}
		if (logBackupLocationModel != null) {
			changeBackupLocationModelFileExtentions(logBackupLocationModel, currentFileExtention, newFileExtention);
		}
	}

	/**
	 * Converts mirror names, the files list, the Azure file name and the tape settings. Blank
	 * single names are skipped. The files list is replaced with a converted copy.
	 */
	private void changePolicyLocationFileNameExtentions(PolicyLocation policyLocation, String currentFileExtention, String newFileExtention) {

		if (policyLocation.getMirror1() != null && !policyLocation.getMirror1().trim().isEmpty()) {
			policyLocation.setMirror1(changeFileExtention(
					policyLocation.getMirror1(), currentFileExtention, newFileExtention));
		}
		if (policyLocation.getMirror2() != null && !policyLocation.getMirror2().trim().isEmpty()) {
			policyLocation.setMirror2(changeFileExtention(
					policyLocation.getMirror2(), currentFileExtention, newFileExtention));
		}
		if (policyLocation.getFiles() != null) {
			policyLocation.setFiles(changeListFileNamesExtentions(
					policyLocation.getFiles(), currentFileExtention, newFileExtention));
		}
		if (policyLocation.getAzureConfig() != null && policyLocation.getAzureConfig().getFileName() != null &&
				!policyLocation.getAzureConfig().getFileName().trim().isEmpty()) {
			policyLocation.getAzureConfig().setFileName(changeFileExtention(
					policyLocation.getAzureConfig().getFileName(), currentFileExtention, newFileExtention));
		}
		if (policyLocation.getTivoliSettings() != null) {
			changeTivoliSettingsFileNameExtentions(policyLocation.getTivoliSettings(), currentFileExtention, newFileExtention);
		}
	}

	/**
	 * Converts the high-level and low-level names and every TSM stripe file name held in the tape
	 * settings.
	 */
	private void changeTivoliSettingsFileNameExtentions(PolicyTivoliSettings policyTivoliSettings, String currentFileExtention, String newFileExtention) {

		if (policyTivoliSettings.getHightLevel() != null && !policyTivoliSettings.getHightLevel().trim().isEmpty()) {
			policyTivoliSettings.setHightLevel(changeFileExtention(
					policyTivoliSettings.getHightLevel(), currentFileExtention, newFileExtention));
		}
		if (policyTivoliSettings.getLowLevel() != null && !policyTivoliSettings.getLowLevel().trim().isEmpty()) {
			policyTivoliSettings.setLowLevel(changeFileExtention(
					policyTivoliSettings.getLowLevel(), currentFileExtention, newFileExtention));
		}
		if (policyTivoliSettings.getTsmFiles() != null) {
			policyTivoliSettings.setTsmFiles(changeListFileNamesExtentions(
					policyTivoliSettings.getTsmFiles(), currentFileExtention, newFileExtention));
		}
	}

	/**
	 * Reads the composed primary name and stores the converted result in the raw field that
	 * setText uses. Both stripe lists are replaced with converted copies.
	 */
	private void changeBackupLocationModelFileExtentions(BackupLocationModel backupLocationModel,
																											  String currentExtention, String newExtention) {
		if (backupLocationModel.getPrimaryArchiveFile() != null && !backupLocationModel.getPrimaryArchiveFile().trim().isEmpty()) {
			backupLocationModel.setPrimaryArchiveFile(changeFileExtention(
					backupLocationModel.getPrimaryArchiveFile(), currentExtention, newExtention));
		}
		if (backupLocationModel.getAzurePrimaryArchive() != null && !backupLocationModel.getAzurePrimaryArchive().trim().isEmpty()) {
			backupLocationModel.setAzurePrimaryArchive(changeFileExtention(
					backupLocationModel.getAzurePrimaryArchive(), currentExtention, newExtention));
		}
		if (backupLocationModel.getCloudPrimaryArchive() != null && !backupLocationModel.getCloudPrimaryArchive().trim().isEmpty()) {
			backupLocationModel.setCloudPrimaryArchive(changeFileExtention(
					backupLocationModel.getCloudPrimaryArchive(), currentExtention, newExtention));
		}
		if (backupLocationModel.getStripedFiles() != null) {
			backupLocationModel.setStripedFiles(changeListFileNamesExtentions(
					backupLocationModel.getStripedFiles(), currentExtention, newExtention));
		}
		if (backupLocationModel.getTapeStripedFiles() != null) {
			backupLocationModel.setTapeStripedFiles(changeListFileNamesExtentions(
					backupLocationModel.getTapeStripedFiles(), currentExtention, newExtention));
		}
	}

	/**
	 * Builds a new list, so the caller's list is left as it was; order is preserved.
	 */
	private List<String> changeListFileNamesExtentions(List<String> fileNames, String currentExtention, String newExtention) {
		List<String> newFileNames = new ArrayList<>();
		for (String fileName : fileNames) {
			newFileNames.add(changeFileExtention(fileName, currentExtention, newExtention));
		}
		return newFileNames;
	}

	/**
	 * Acts only when the name ends with the current extension, and then String.replace changes
	 * every occurrence of it. For example, with current E and new N, "aE" becomes "aN", and
	 * "xE.yE" becomes "xN.yN".
	 */
	private String changeFileExtention(String fileName, String currentExtention, String newExtention) {
		if (fileName.contains(currentExtention) && fileName.endsWith(currentExtention)) {
			fileName = fileName.replace(currentExtention, newExtention);
		}
		return fileName;
	}

	/**
	 * Shown at most once per entity, because the flag is stored on it. It needs the
	 * SQL_SERVER_AGENT action, focus set, no explicit account, and a STRIPED, SINGLE or
	 * DATA_DOMAIN location.
	 */
	private void showSQLAgentServerWarning(PolicyLocation location) {
		if (getEntity().getActionTypeIndex() == Action.SQL_SERVER_AGENT.getId() && focus && !getEntity().isServerAgentServiceAccountWarningShown() &&
				!location.isUseBackupAgentAccount() && (location.getType() == LocationType.STRIPED.getId() ||
				location.getType() == LocationType.SINGLE.getId() || location.getType() == LocationType.DATA_DOMAIN.getId())) {
			WebUtil.showWarningBoxWithCaption("Labels.sql-safe.sql-server-agent-service-account-warning",
					"Labels.sql-safe.sql-server-agent-service-account-warning-msg");
			getEntity().setServerAgentServiceAccountWarningShown(true);
		}
	}

	/**
	 * Skipped when the model or the options are missing. Stripe counts are checked first, and only
	 * for the matching type. Every validator in the chain returns true when its type does not
	 * apply. validateAccessToFiles may call the server and open a dialog, so it runs after the
	 * cheap checks.
	 */
	private boolean validateFull() {
		if (fullBackupLocationModel != null && getEntity().getFullBackupOptions() != null) {
			PolicyLocation location = getEntity().getFullBackupOptions().getLocation();

			if (ObjectUtils.equals(LocationType.STRIPED, fullBackupLocationModel.getLocationType()) && !validateNumberOfStripes(fullNumberOfStripesSpin)) {
				return false;
			}

			if (ObjectUtils.equals(LocationType.TAPE_STRIPED, fullBackupLocationModel.getLocationType())
					&& !validateNumberOfStripes(fullNumberOfTapeStripesSpin)) {
				return false;
			}
			return validatePrimaryArchive(fullBackupLocationModel, tbFullPrimaryArchiveFile) &&
					validateMirroring(fullBackupLocationModel, tbFullMirror1, tbFullMirror2) &&
					validateStripedFiles(fullBackupLocationModel, fullFilesLocationDiv) &&
					validateTapeStripedFiles(fullBackupLocationModel, location, tbFullConfigFile, tbFullHighLevel, fullFilesTapeStripedLocationDiv) &&
					validateAccessToFiles(fullBackupLocationModel, location, tbFullAccount, getLabel("Labels.sql-safe.full")) &&
					validateTape(fullBackupLocationModel, location, tbFullConfigFile, tbFullHighLevel, tbFullLowLevel) &&
					validateCloud(fullBackupLocationModel, location, tbFullBucketName, tbFullSecretKey, tbFullAccessKey,  ibFullFileSize, tbFullCloudPrimaryArchive) &&
					validateAzureCloud(fullBackupLocationModel, location, tbFullAzureContainerName, tbFullAzureAccountName,
							tbFullAzureAccessKey, tbFullAzurePrimaryArchive);
		}
		return true;
	}

	/**
	 * Same chain as validateFull, using the differential widgets and label.
	 */
	private boolean validateDiff() {
		if (differentialBackupLocationModel != null && getEntity().getDiffBackupOptions() != null) {
			PolicyLocation location = getEntity().getDiffBackupOptions().getLocation();

			if (ObjectUtils.equals(LocationType.STRIPED, differentialBackupLocationModel.getLocationType()) && !validateNumberOfStripes(diffNumberOfStripesSpin)) {
				return false;
			}

			if (ObjectUtils.equals(LocationType.TAPE_STRIPED, differentialBackupLocationModel.getLocationType())
					&& !validateNumberOfStripes(diffNumberOfTapeStripesSpin)) {
				return false;
			}
			return validatePrimaryArchive(differentialBackupLocationModel, tbDiffPrimaryArchiveFile) &&
					validateMirroring(differentialBackupLocationModel, tbDiffMirror1, tbDiffMirror2) &&
					validateStripedFiles(differentialBackupLocationModel, differentialFilesLocationDiv) &&
					validateTapeStripedFiles(differentialBackupLocationModel, location, tbDiffConfigFile, tbDiffHighLevel,
							differentialFilesTapeStripedLocationDiv) &&
					validateAccessToFiles(differentialBackupLocationModel, location, tbDiffAccount, getLabel("Labels.sql-safe-backup.differential-type")) &&
					validateTape(differentialBackupLocationModel, location, tbDiffConfigFile, tbDiffHighLevel, tbDiffLowLevel) &&
					validateCloud(differentialBackupLocationModel, location, tbDiffBucketName, tbDiffSecretKey, tbDiffAccessKey, ibDiffFileSize, tbDiffCloudPrimaryArchive) &&
					validateAzureCloud(differentialBackupLocationModel, location, tbDiffAzureContainerName, tbDiffAzureAccountName,
							tbDiffAzureAccessKey, tbDiffAzurePrimaryArchive);
		}
		return true;
	}

	/**
	 * Same chain as validateFull, using the log widgets and label.
	 */
	private boolean validateLog() {
		if (logBackupLocationModel != null && getEntity().getLogBackupOptions() != null) {
			PolicyLocation location = getEntity().getLogBackupOptions().getLocation();

			if (ObjectUtils.equals(LocationType.STRIPED, logBackupLocationModel.getLocationType()) && !validateNumberOfStripes(logNumberOfStripesSpin)) {
				return false;
			}

			if (ObjectUtils.equals(LocationType.TAPE_STRIPED, logBackupLocationModel.getLocationType())
					&& !validateNumberOfStripes(logNumberOfTapeStripesSpin)) {
				return false;
			}
			return validatePrimaryArchive(logBackupLocationModel, tbLogPrimaryArchiveFile) &&
					validateMirroring(logBackupLocationModel, tbLogMirror1, tbLogMirror2) &&
					validateStripedFiles(logBackupLocationModel, logFilesLocationDiv) &&
					validateTapeStripedFiles(logBackupLocationModel, location, tbLogConfigFile, tbLogHighLevel, logFilesTapeStripedLocationDiv) &&
					validateAccessToFiles(logBackupLocationModel, location, tbLogAccount, getLabel("Labels.sql-safe.log")) &&
					validateTape(logBackupLocationModel, location, tbLogConfigFile, tbLogHighLevel, tbLogLowLevel) &&
					validateCloud(logBackupLocationModel, location, tbLogBucketName, tbLogSecretKey, tbLogAccessKey, ibLogFileSize, tbLogCloudPrimaryArchive) &&
					validateAzureCloud(logBackupLocationModel, location, tbLogAzureContainerName, tbLogAzureAccountName,
							tbLogAzureAccessKey, tbLogAzurePrimaryArchive);
		}
		return true;
	}

	/**
	 * Runs only for non-tape locations with an explicit account. The list is the composed primary
	 * name followed by the disk or tape stripe names, with blanks dropped. SINGLE tests only the
	 * first entry; other types drop the first and test the rest. For example,
	 * ["C:\a\p.bak","C:\a\s1","C:\a\s2"] tests p.bak for SINGLE, and s1 and s2 for STRIPED.
	 */
	private boolean validateAccessToFiles(BackupLocationModel locationModel, PolicyLocation location, Textbox textbox, String locationArea) {
		if (location.getType() != LocationType.TAPE.getId() && location.isUseBackupAgentAccount()) {
			TestAccessToFilesRequest request = new TestAccessToFilesRequest();
			request.setUser(location.getUserName());
			request.setPassword(location.getPassword());
			List<String> files = new ArrayList<>();
			files.add(locationModel.getPrimaryArchiveFile());
			if (locationModel.getLocationType().equals(LocationType.TAPE_STRIPED)) {
				files.addAll(locationModel.getTapeStripedFiles());
			} else {
				files.addAll(locationModel.getStripedFiles());
			}
			files.removeAll(Collections.singletonList(""));
			if (locationModel.getLocationType().equals(LocationType.SINGLE)) {
				request.setFilePathList(Arrays.asList(files.get(0)));
			} else {
				request.setFilePathList(files.subList(1, files.size()));
			}
			request.setInstanceIdList(getInstanceIds(getEntity().getSelectedInstances()));
			// The first non-success status for any instance ends the loop. The credentials flow
			// may run, and the current flag decides the result. A service failure shows an error
			// but lets validation pass.
			try {
				List<TestAccessToFilesResult> results = ServiceFactoryProducer.getServiceFactory().getFileSystemService().testAccessToFiles(request);
				for (TestAccessToFilesResult result : results) {
					for (FileStatus fileStatus : result.getFileStatusList()) {
						if (fileStatus.getResultId() != FileAccessStatus.SUCCESS.getId()) {
							if (request.getFilePathList() != null && !request.getFilePathList().isEmpty()) {
								checkAccessAndOpenDialog(request.getFilePathList(), getInstanceIds(getEntity().getSelectedInstances()),
										credentials.getUserName(), credentials.getPassword(), null);
							}
							return credsOkToProceed;
						}
					}
				}
			} catch (ServiceException e) {
				showErrorBox(e, "Messages.sql-safe.error-message.failed-to-verify-access-to-files");
				return true;
			}
		}
		return true;
	}

	/**
	 * Checks non-striped types other than TAPE, S3 and Azure, for example SINGLE, DATA_DOMAIN and
	 * TAPE_STRIPED. An empty name and an incomplete path each get their own message.
	 */
	private boolean validatePrimaryArchive(BackupLocationModel locationModel, Textbox tbPrimaryArchiveFile) {
		if (locationModel.isPrimaryArchive() && locationModel.getLocationType() != LocationType.TAPE &&
				locationModel.getLocationType() != LocationType.AMAZON_S3_CLOUD &&
				locationModel.getLocationType() != LocationType.MICROSOFT_AZURE_CLOUD) {
			String filePath = locationModel.getPrimaryArchiveFile();
			if (filePath == null || filePath.trim().isEmpty()) {
				Clients.wrongValue(tbPrimaryArchiveFile, getLabel("Labels.sql-safe.invalid-backup-archive-filename"));
				return false;
			} else if (!filePath.matches(PATH_REGEX)) {
				Clients.wrongValue(tbPrimaryArchiveFile, getLabel("Labels.sql-safe.backup-archive-filename-must-be-complete"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Applies only when the type allows mirrors and mirroring is on. At least one mirror is
	 * required. Each non-blank mirror must be a complete path and differ from the primary ignoring
	 * case, so "c:\b\x.bak" clashes with "C:\B\X.bak". Mirror 2 must also differ from mirror 1.
	 */
	private boolean validateMirroring(BackupLocationModel locationModel, Textbox tbMirror1, Textbox tbMirror2) {
		if (locationModel.isMirrorArchive() && locationModel.isMirrorArchives()) {
			if ((tbMirror1.getValue() == null || tbMirror1.getValue().trim().isEmpty()) &&
					(tbMirror2.getValue() == null || tbMirror2.getValue().trim().isEmpty())) {
				Clients.wrongValue(tbMirror1, getLabel("Labels.sql-safe.mirror-file-name-has-not-been-specified"));
				return false;
			}

			if (tbMirror1.getValue() != null && !tbMirror1.getValue().trim().isEmpty()) {
				if (!tbMirror1.getValue().matches(PATH_REGEX)) {
					Clients.wrongValue(tbMirror1, getLabel("Labels.sql-safe.mirror-filename-must-be-a-complete-path"));
					return false;
				}
				if (tbMirror1.getValue().toLowerCase().equals(locationModel.getPrimaryArchiveFile().toLowerCase())) {
					Clients.wrongValue(tbMirror1, getLabel("Labels.sql-safe-backup.archive-equals-mirror-path"));
					return false;
				}
			}

			if (tbMirror2.getValue() != null && !tbMirror2.getValue().trim().isEmpty()) {
				if (!tbMirror2.getValue().matches(PATH_REGEX)) {
					Clients.wrongValue(tbMirror2, getLabel("Labels.sql-safe.mirror-filename-must-be-a-complete-path"));
					return false;
				}
				if (tbMirror2.getValue().toLowerCase().equals(locationModel.getPrimaryArchiveFile().toLowerCase())) {
					Clients.wrongValue(tbMirror2, getLabel("Labels.sql-safe-backup.archive-equals-mirror-path"));
					return false;
				}
				if (tbMirror1.getValue() != null && !tbMirror1.getValue().trim().isEmpty() &&
						tbMirror1.getValue().toLowerCase().equals(tbMirror2.getValue().toLowerCase())) {
					Clients.wrongValue(tbMirror2, getLabel("Labels.sql-safe-backup.equals-mirror-paths"));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A null spinner means it was never wired and fails. Values outside 2 to 64, such as 1 or 65,
	 * get the range message with both bounds filled in.
	 */
	private boolean validateNumberOfStripes(Spinner numberOfStripesSpin) {
		if (numberOfStripesSpin == null) {
			return false;
		}

		Integer value = numberOfStripesSpin.getValue();

		if (value >= MIN_NUMBER_OF_STRIPES && value <= MAX_NUMBER_OF_STRIPES) {
			return true;
		}

		Clients.wrongValue(numberOfStripesSpin, getLabelWithParams("Labels.sql-safe.out-of-range", MIN_NUMBER_OF_STRIPES,
				MAX_NUMBER_OF_STRIPES));
		return false;
	}

	/**
	 * Tape striping needs agent support, a configuration file, a high-level name and at least two
	 * non-blank stripe names. Unlike validateTape, the low-level name is not required, and stripe
	 * names are not path-checked.
	 */
	private boolean validateTapeStripedFiles(BackupLocationModel locationModel, PolicyLocation location,
																						  Textbox tbConfigFile, Textbox tbHighLevel,
																						  Div filesLocationDiv) {
		if (locationModel.getLocationType().equals(LocationType.TAPE_STRIPED)) {
			if(!backupAgentSupportsTSMStripedAzure) {
			    Clients.wrongValue(tbConfigFile, getLabel("Labels.sql-safe.error"));
					return false;
			}
			if (location.getTivoliSettings().getConfigurationFile() == null
					|| location.getTivoliSettings().getConfigurationFile().trim().isEmpty()) {
				Clients.wrongValue(tbConfigFile, getLabel("Labels.sql-safe.provide-config-file-location"));
				return false;
			}
			if (location.getTivoliSettings().getHightLevel() == null
					|| location.getTivoliSettings().getHightLevel().trim().isEmpty()) {
				Clients.wrongValue(tbHighLevel, getLabel("Labels.sql-safe.enter-high-level-path"));
				return false;
			}
			List<String> tapeStripedFiles = new ArrayList<>();
			tapeStripedFiles.addAll(locationModel.getTapeStripedFiles());
			tapeStripedFiles.removeAll(Collections.singletonList(""));
			if (tapeStripedFiles.size() < 2) {
				Clients.wrongValue(filesLocationDiv, getLabel("Labels.sql-safe.invalid-backup-archive-filename"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs at least two non-blank names, each a complete path. For example,
	 * ["C:\a\1.bak","","x.bak"] has two non-blank names but fails on "x.bak".
	 */
	private boolean validateStripedFiles(BackupLocationModel locationModel, Div filesLocationDiv) {
		if (locationModel.getLocationType().equals(LocationType.STRIPED)) {
			List<String> stripedFiles = new ArrayList<>();
			stripedFiles.addAll(locationModel.getStripedFiles());
			stripedFiles.removeAll(Collections.singletonList(""));
			if (stripedFiles.size() < 2) {
				Clients.wrongValue(filesLocationDiv, getLabel("Labels.sql-safe.invalid-backup-archive-filename"));
				return false;
			}
			for (String file : stripedFiles) {
				if (!file.matches(PATH_REGEX)) {
					Clients.wrongValue(filesLocationDiv, getLabel("Labels.sql-safe.backup-archive-filename-must-be-complete"));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Plain tape needs the configuration file, the high-level name and the low-level name, checked
	 * in that order.
	 */
	private boolean validateTape(BackupLocationModel locationModel, PolicyLocation location, Textbox tbConfigFile,
                                                                    Textbox tbHighLevel, Textbox tbLowLevel) {
		if (locationModel.getLocationType().equals(LocationType.TAPE)) {
			if (location.getTivoliSettings().getConfigurationFile() == null ||
					location.getTivoliSettings().getConfigurationFile().trim().isEmpty()) {
				Clients.wrongValue(tbConfigFile, getLabel("Labels.sql-safe.provide-config-file-location"));
				return false;
			}

			if (location.getTivoliSettings().getHightLevel() == null ||
					location.getTivoliSettings().getHightLevel().trim().isEmpty()) {
				Clients.wrongValue(tbHighLevel, getLabel("Labels.sql-safe.enter-high-level-path"));
				return false;
			}

			if (location.getTivoliSettings().getLowLevel() == null ||
					location.getTivoliSettings().getLowLevel().trim().isEmpty()) {
				Clients.wrongValue(tbLowLevel, getLabel("Labels.sql-safe.enter-low-level-file-name"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks run in order: agent support, container name (blank; length under 3 or over 63, so
	 * "ab" fails; then pattern), account name, access key, then a server check. A non-empty server
	 * message or a service failure fails the step. The file name is copied into the Azure config
	 * before it is checked for being blank or over 1024 characters.
	 */
	private boolean validateAzureCloud(BackupLocationModel locationModel, PolicyLocation location, Textbox tbContainerName,
																				    Textbox tbAzureAccountName, Textbox tbAzureAccessKey, Textbox tbAzurePrimaryArchiveFile) {
		if (locationModel.getLocationType().equals(LocationType.MICROSOFT_AZURE_CLOUD)) {

			if(!backupAgentSupportsTSMStripedAzure) {
				Clients.wrongValue(tbContainerName, getLabel("Labels.sql-safe.error"));
				return false;
			}

			String containerName = location.getAzureConfig().getContainerName();
			if (containerName == null || containerName.trim().isEmpty()) {
				Clients.wrongValue(tbContainerName, getLabel("Labels.sql-safe.empty-container-name"));
				return false;
			} else if (containerName.length() < 3 || containerName.length() > 63 ||
					!containerName.matches(AZURE_CONTAINER_NAME_REGEX)) {
				Clients.wrongValue(tbContainerName, getLabel("Labels.sql-safe.invalid-azure-container-name"));
				return false;
			}

			if (location.getAzureConfig().getAzureAccountName() == null ||
					location.getAzureConfig().getAzureAccountName().trim().isEmpty()) {
				Clients.wrongValue(tbAzureAccountName, getLabel("Labels.sql-safe.empty-account-name"));
				return false;
			}

			if (location.getAzureConfig().getAzureAccessKey() == null ||
					location.getAzureConfig().getAzureAccessKey().trim().isEmpty()) {
				Clients.wrongValue(tbAzureAccessKey, getLabel("Labels.sql-safe.empty-access-key"));
				return false;
			}

			try {
				String result = ServiceFactoryProducer.getServiceFactory().getAdministrationService()
						.checkCloudSettings("", location.getAzureConfig());
				if (result != null && !result.trim().isEmpty()) {
					showErrorBox(new ServiceException(result), "");
					return false;
				}
			} catch (ServiceException e) {
				e.printStackTrace();
				showErrorBox(new ServiceException("Oops. Something went wrong. Please try again later"), "Messages.sql-safe-admin.failed-to-validate-cloud-settings");
				return false;
			}


			String filePath = locationModel.getAzurePrimaryArchive();
			location.getAzureConfig().setFileName(locationModel.getAzurePrimaryArchive());
			if (filePath == null || filePath.trim().isEmpty()) {
				Clients.wrongValue(tbAzurePrimaryArchiveFile, getLabel("Labels.sql-safe-backup.specify-file-name"));
				return false;
			} else if (filePath.length() > 1024) {
				Clients.wrongValue(tbAzurePrimaryArchiveFile, getLabel("Labels.sql-safe.azure-file-name-length"));
				return false;
			}
		}
		return true;
	}

	/**
	 * S3 needs a bucket, a secret key, an access key, and a file size that is positive and at
	 * least 1000000, so 500000 fails the second size check. The selected storage class and region
	 * are copied in before the server check, so the check sees the current choices. A blank file
	 * name is allowed.
	 */
	private boolean validateCloud(BackupLocationModel locationModel, PolicyLocation location, Textbox tbBucketName,
																 Textbox tbSecretKey, Textbox tbAccessKey, Intbox ibFileSize, Textbox tbCloudPrimaryArchiveFile) {
		if (locationModel.getLocationType().equals(LocationType.AMAZON_S3_CLOUD)) {
			if (location.getCloudConfig().getBucketName() == null ||
					location.getCloudConfig().getBucketName().trim().isEmpty()) {
				Clients.wrongValue(tbBucketName, getLabel("Labels.sql-safe.invalid-bucket-name"));
				return false;
			}

			if (location.getCloudConfig().getSecretKey() == null ||
					location.getCloudConfig().getSecretKey().trim().isEmpty()) {
				Clients.wrongValue(tbSecretKey, getLabel("Labels.sql-safe.empty-secret-key"));
				return false;
			}

			if (location.getCloudConfig().getAccessKey() == null ||
					location.getCloudConfig().getAccessKey().trim().isEmpty()) {
				Clients.wrongValue(tbAccessKey, getLabel("Labels.sql-safe.empty-access-key"));
				return false;
			}

			if (location.getCloudConfig().getFileSize() == null ||
					location.getCloudConfig().getFileSize() <= 0) {
				Clients.wrongValue(ibFileSize, getLabel("Labels.sql-safe.positive-file-size"));
				return false;
			}

			if (location.getCloudConfig().getFileSize() < 1000000) {
				Clients.wrongValue(ibFileSize, getLabel("Labels.sql-safe.file-size-greater-mln"));
				return false;
			}
			location.getCloudConfig().setStorageClass(Utils.getSingleSelectedItem(locationModel.getStorageClassTypesModelList()).getLabel());
			location.getCloudConfig().setRegion(Utils.getSingleSelectedItem(locationModel.getCloudRegionModelList()));

			try {
				String result = ServiceFactoryProducer.getServiceFactory().getAdministrationService()
						.checkCloudSettings(locationModel.getCloudPrimaryArchive(), location.getCloudConfig());
				if (result != null && !result.trim().isEmpty()) {
					showErrorBox(new ServiceException(result), "");
					return false;
				}
			} catch (ServiceException e) {
				e.printStackTrace();
				showErrorBox(e, "Messages.sql-safe-admin.failed-to-validate-cloud-settings");
			}

			String filePath = locationModel.getCloudPrimaryArchive();
			if (filePath == null || filePath.trim().isEmpty()) {
				return true;
			} else if (!filePath.matches(CLOUD_FILE_NAME_REGEX)) {
				Clients.wrongValue(tbCloudPrimaryArchiveFile, getLabel("Labels.sql-safe.invalid-backup-archive-filename"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Widens each instance id to long, keeping the selection order; the list is used for file
	 * access requests.
	 */
	private List<Long> getInstanceIds(List<SelectedInstance> selectedInstances) {
		List<Long> instanceIdList = new ArrayList<>();
		for (SelectedInstance instance: selectedInstances) {
			instanceIdList.add((long) instance.getInstanceId());
		}
		return instanceIdList;
	}

	/**
	 * Needs a location with at least one file, plus non-null tape settings and cloud config. The
	 * files list holds the primary name at index 0, followed by any disk stripe names.
	 */
	private BackupLocationModel wrapPolicyLocation(BackupOptions backupOptions) {
		PolicyLocation location = backupOptions.getLocation();
		BackupLocationModel locationModel = new BackupLocationModel();
		locationModel.setLocationTypes(initializeLocationTypes(locationModel));
		locationModel.setLocationType(initializeLocationType(location));
		locationModel.setIfArchiveExistTypes(initializeActionTypes(locationModel, location));

		updateLocationModelAccount(locationModel, location);
		locationModel.setNetworkResiliency(location.isEnableResilience());
		locationModel.setRemoveOldFiles(location.isRemoveOldFilesEnabled());
		locationModel.setAddUtcDate(location.isAddUtcDateEnabled());
		if (location.getRemoveOldFiles() != null) {
			locationModel.setRemoveOldFilesAge(location.getRemoveOldFiles().getValue());
			locationModel.getPrimaryArchiveRemoveFilesTimeUnits().setSelection(
					Collections.singletonList(TimeUnit.getTimeUnit(location.getRemoveOldFiles().getTimeFrame())));
		}
		locationModel.setMirrorArchives(location.isEnableMirroring());
		locationModel.setRemoveMirrorOldFiles(location.isRemoveOldMirrorEnabled());
		if (location.getRemoveOldMirror() != null) {
			locationModel.setRemoveMirrorOldFilesAge(location.getRemoveOldMirror().getValue());
			locationModel.getMirrorArchiveTimeUnits().setSelection(
					Collections.singletonList(TimeUnit.getTimeUnit(location.getRemoveOldMirror().getTimeFrame())));
		}
		// Four files give 3 stripes. Two or fewer leave the default of 2, so a striped row pair
		// exists even when no stripes are stored.
		if (location.getFiles().size() > 2) {
			locationModel.setStripes(location.getFiles().size() - 1);
		}

		// Unlike disk stripes, this takes the TSM list size as is, so an empty list gives 0 and
		// prepareStripesForParticularModel then creates no tape rows.
		locationModel.setTapeStripes(location.getTivoliSettings().getTsmFiles().size());

		locationModel.setPrimaryArchiveFile(location.getFiles().get(0));
		String archiveFile  = location.getFiles().get(0);
		// Splits at the last backslash: "C:\B\db.bak" gives folder "C:\B\" and partial "db.bak".
		// With no backslash the index is -1, so the folder is "" (which FOLDER_REGEX rejects,
		// leaving it null) and the partial is the whole name.
		int index = archiveFile.lastIndexOf("\\");
		locationModel.setPrimaryArchiveFolder(archiveFile.substring(0,index + 1));
		locationModel.setPrimaryArchiveFilePartial(archiveFile.substring(index + 1, archiveFile.length()));
		List<String> stripedFiles = new ArrayList<>();
		stripedFiles.addAll(location.getFiles());
		stripedFiles.remove(0);
		locationModel.setStripedFiles(stripedFiles);

		List<String> stripedTSMFiles = new ArrayList<>();
		stripedTSMFiles.addAll(location.getTivoliSettings().getTsmFiles());
		locationModel.setTapeStripedFiles(stripedTSMFiles);

		// The first region is selected, then the stored region replaces it when one is set.
		List<String> regions = getCloudRegions();
		locationModel.getCloudRegionModelList().addAll(regions);
		// Select the first region by default, if any were loaded
		if (!regions.isEmpty()) {
			locationModel.getCloudRegionModelList().setSelection(Collections.singletonList(regions.get(0)));
		}
		if (location.getCloudConfig().getRegion() != null && !location.getCloudConfig().getRegion().trim().isEmpty()) {
			locationModel.getCloudRegionModelList().setSelection(Collections.singletonList(location.getCloudConfig().getRegion()));

		}
		// The selection is set twice, first by getById and then by the index from getIDbyName; the
		// second call decides the result. Without a stored class the first entry is selected.
		ListModelList<StorageClassType> actionTypes = locationModel.getStorageClassTypesModelList();
		if (location.getCloudConfig().getStorageClass() != null && !location.getCloudConfig().getStorageClass().trim().isEmpty()) {
			String storageClass = location.getCloudConfig().getStorageClass();
			StorageClassType selectedActionType = StorageClassType.getById(storageClass);
			actionTypes.setSelection(Collections.singletonList(selectedActionType));
			locationModel.getStorageClassTypesModelList().setSelection(Collections.singletonList(
					actionTypes.get(StorageClassType.getIDbyName(storageClass))));
		} else {
			locationModel.getStorageClassTypesModelList().setSelection(Collections.singletonList(actionTypes.get(0)));
		}

		// S3 and Azure start with the last path segment of the primary name, for example "db.bak"
		// from "C:\B\db.bak".
		locationModel.setCloudPrimaryArchive(getFileName(location.getFiles().get(0)));
		locationModel.setAzurePrimaryArchive(getFileName(location.getFiles().get(0)));

		return locationModel;
	}

	/**
	 * Selects the entry that matches the stored overwrite flag.
	 */
	private ListModelList<IfArchiveExistActionType> initializeActionTypes(BackupLocationModel locationModel, PolicyLocation location) {
		ListModelList<IfArchiveExistActionType> actionTypes = locationModel.getIfArchiveExistTypes();
		IfArchiveExistActionType selectedActionType = IfArchiveExistActionType.getById(location.isOverwriteIfExist());
		actionTypes.setSelection(Collections.singletonList(selectedActionType));
		return actionTypes;
	}

	/**
	 * Native backup removes tape, S3 and tape striping, and also Azure when
	 * isSelectedServerVersionsLess holds for the threshold. This edits the model's own list.
	 */
	private ListModelList<LocationType> initializeLocationTypes(BackupLocationModel locationModel) {
		ListModelList<LocationType> locationTypeList = locationModel.getLocationTypes();
		if (isNativeBackupType()) {
			locationTypeList.remove(LocationType.TAPE);
			locationTypeList.remove(LocationType.AMAZON_S3_CLOUD);
			locationTypeList.remove(LocationType.TAPE_STRIPED);
			if(isSelectedServerVersionsLess(BASE_SQL_SERVER_2012_VERSION)) {
				locationTypeList.remove(LocationType.MICROSOFT_AZURE_CLOUD);
			}
		}
		return locationTypeList;
	}

	/**
	 * Maps a stored type that native backup no longer offers back to SINGLE, so the selected type
	 * is always one of the listed choices. For example, native plus TAPE gives SINGLE.
	 */
	private LocationType initializeLocationType(PolicyLocation location) {
		LocationType locationType = LocationType.getById(location.getType());
		if (isNativeBackupType()) {
			switch (locationType) {
				case TAPE:
				case AMAZON_S3_CLOUD:
				case TAPE_STRIPED:
					return LocationType.SINGLE;
				case MICROSOFT_AZURE_CLOUD:
					if(isSelectedServerVersionsLess(BASE_SQL_SERVER_2012_VERSION)) {
						return LocationType.SINGLE;
					} else {
						return LocationType.MICROSOFT_AZURE_CLOUD;
					}
				default:
					return locationType;
			}
		}
		return locationType;
	}

	/**
	 * Takes the full-backup location of the default policy from the service and converts its
	 * extensions to the entity's file type. On a service failure it shows an error and returns
	 * null.
	 */
	private PolicyLocation getDefaultLocation() {
		try {
			PolicyLocation policyLocation = ServiceFactoryProducer.getServiceFactory().getPoliciesService().
					getDefaultBackupPolicy().getFullBackupOptions().getLocation();
			if (getEntity().getBackupFileType() == BackupFileType.BAK.getId()) {
				changePolicyLocationFileNameExtentions(policyLocation, FILE_TYPE_EXTENTION_SAFE, FILE_TYPE_EXTENTION_BAK);
			} else {
				changePolicyLocationFileNameExtentions(policyLocation, FILE_TYPE_EXTENTION_BAK, FILE_TYPE_EXTENTION_SAFE);
			}
			return policyLocation;
		} catch (ServiceException e) {
			e.printStackTrace();
			showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.policies.cant-get");
			return null;
		}
	}

	/**
	 * Mutates and returns the given location. Resiliency settings are replaced with defaults when
	 * resilience is on and any of the three values is 0. The same files grace period object is set
	 * on both the location and its tape settings.
	 */
	private PolicyLocation unwrapPolicyLocation(BackupLocationModel locationModel, PolicyLocation location) {
		location.setType(locationModel.getLocationType().getId());
		location.setOverwriteIfExist(getSingleSelectedItem(locationModel.getIfArchiveExistTypes()).isOverwrite());

		location.setEnableResilience(locationModel.isNetworkResiliency());
		if (locationModel.isNetworkResiliency()
				&& (location.getAutoResiliencySettings().getRetryInterval() == 0
				|| location.getAutoResiliencySettings().getRetrySeconds() == 0
				|| location.getAutoResiliencySettings().getTotalRetrySeconds() == 0)) {
			location.setAutoResiliencySettings(NetworkResiliencySettingsViewModel.getDefaultSettings());
		}
		GracePeriod filesPeriod = new GracePeriod();
		filesPeriod.setValue(locationModel.getRemoveOldFilesAge());
		filesPeriod.setTimeFrame(getSingleSelectedItem(locationModel.getPrimaryArchiveRemoveFilesTimeUnits()).getId());
		location.setRemoveOldFiles(filesPeriod);
		location.setRemoveOldFilesEnabled(locationModel.isRemoveOldFiles());
		location.setAddUtcDateEnabled(locationModel.isAddUtcDate());
		location.getTivoliSettings().setRemoveOldFiles(filesPeriod);
		location.setEnableMirroring(locationModel.isMirrorArchives());
		location.setRemoveOldMirrorEnabled(locationModel.isRemoveMirrorOldFiles());
		GracePeriod mirrorPeriod = new GracePeriod();
		mirrorPeriod.setValue(locationModel.getRemoveMirrorOldFilesAge());
		mirrorPeriod.setTimeFrame(getSingleSelectedItem(locationModel.getMirrorArchiveTimeUnits()).getId());
		location.setRemoveOldMirror(mirrorPeriod);

		// Blank stripe entries are removed from the model's own lists, not from copies, so the
		// models shrink too.
		if (locationModel.getLocationType().equals(LocationType.TAPE_STRIPED)) {
			locationModel.getTapeStripedFiles().removeAll(Collections.singletonList(""));
		}
		locationModel.getStripedFiles().removeAll(Collections.singletonList(""));
		// Entry 0 is the primary name. For S3 and Azure the sub-folder is joined with "/", so
		// "daily" and "db.bak" give "daily/db.bak". Disk stripes follow it; tape stripes go into
		// the tape settings as the model's own list.
		List<String> files = new ArrayList<>();
		if (locationModel.getLocationType().equals(LocationType.AMAZON_S3_CLOUD)) {
			if (location.getCloudConfig().getSubFolder() != null && !location.getCloudConfig().getSubFolder().isEmpty()) {
				String amazonFile = location.getCloudConfig().getSubFolder() + "/" + locationModel.getCloudPrimaryArchive();
				files.add(amazonFile);
			} else {
				files.add(locationModel.getCloudPrimaryArchive());
			}
		} else if (locationModel.getLocationType().equals(LocationType.MICROSOFT_AZURE_CLOUD)) {
			if (location.getAzureConfig().getAzureSubFolder() != null && !location.getAzureConfig().getAzureSubFolder().isEmpty()) {
				String azureFile = location.getAzureConfig().getAzureSubFolder() + "/" + locationModel.getAzurePrimaryArchive();
				files.add(azureFile);
			} else {
				files.add(locationModel.getAzurePrimaryArchive());
			}
		} else {
			files.add(locationModel.getPrimaryArchiveFile());
		}
		if (locationModel.getLocationType().equals(LocationType.TAPE_STRIPED)) {
			location.getTivoliSettings().setTsmFiles(locationModel.getTapeStripedFiles());
		} else if (locationModel.getLocationType().equals(LocationType.STRIPED)) {
			files.addAll(locationModel.getStripedFiles());
		}
		location.setFiles(files);
		// A null management class is stored as an empty string.
		if (location.getTivoliSettings().getManagementClass() == null) {
			location.getTivoliSettings().setManagementClass("");
		}
		// Region and storage class are copied from the selections for every type, not only S3.
		if (location.getCloudConfig() != null) {
			location.getCloudConfig().setRegion(getSingleSelectedItem(locationModel.getCloudRegionModelList()));
			location.getCloudConfig().setStorageClass(getSingleSelectedItem(locationModel.getStorageClassTypesModelList()).getLabel());
		}

		// Native backup has no second mirror, matching isMirror2Visible.
		if (isNativeBackupType()) {
			location.setMirror2("");
		}
		return location;
	}

	/**
	 * Tape locations never keep map generation on.
	 */
	private void modifyBackupOptionsOnTapeLocationType(BackupOptions backupOptions) {
		if (backupOptions.getLocation().getType() == LocationType.TAPE.getId()) {
			backupOptions.setGenerateMaps(false);
		}
	}

	/**
	 * On failure an error is shown and an empty list returned, so wrapPolicyLocation selects no
	 * region.
	 */
	private List<String> getCloudRegions() {
		try {
			return ServiceFactoryProducer.getServiceFactory().getAdministrationService().getCloudRegions();
		} catch (ServiceException e) {
			showErrorBox(e, "Messages.sql-safe-admin.failed-to-load-cloud-regions");
			return new ArrayList<>();
		}
	}

	/**
	 * Returns the part after the last backslash: "C:\B\db.bak" gives "db.bak", and a name without
	 * backslashes comes back whole. Null or blank input is returned unchanged.
	 */
	private String getFileName(String completePath) {
		if (completePath != null && !completePath.trim().isEmpty()) {
			return completePath.substring(completePath.lastIndexOf("\\") + 1);
		}
		return completePath;
	}

	/**
	 * Compares only the first two dot-separated numbers as integers. "8.10" against "8.3" is true,
	 * "8.3.1" against "8.3" is true, and "7.9" is false. Each argument needs at least two numeric
	 * parts, or parsing or indexing throws.
	 */
	private boolean isVersionGreaterOrEqual(String currentVersion, String requiredVersion) {
		String[] currentVersionParts = currentVersion.split("\\.");
		String[] requiredVersionParts = requiredVersion.split("\\.");
		int currentMajor = Integer.parseInt(currentVersionParts[0]);
		int currentMinor = Integer.parseInt(currentVersionParts[1]);
		int requiredMajor = Integer.parseInt(requiredVersionParts[0]);
		int requiredMinor = Integer.parseInt(requiredVersionParts[1]);

		if (currentMajor > requiredMajor) {
			return true;
		} else if (currentMajor == requiredMajor && currentMinor >= requiredMinor) {
			return true;
		}
		return false;
	}

	public boolean isMirror2Visible() {
		// This option is unavailable for Native (Microsoft)
		return !isNativeBackupType();
	}

	void setText() {
		if (fullBackupLocationModel != null && tbFullPrimaryArchiveFileAutoGen != null) {
			String[] temp = fullBackupLocationModel.primaryArchiveFile.split("%");
			String primaryFileSecond = getLabel("Labels.sql-safe.filename-auto-generated");

			tbFullPrimaryArchiveFolder.setValue(temp[0]);
			tbFullPrimaryArchiveFileAutoGen.setValue(primaryFileSecond);
		}

		if (differentialBackupLocationModel != null && tbDiffPrimaryArchiveFileAutoGen != null) {
			String[] temp = differentialBackupLocationModel.primaryArchiveFile.split("%");
			String primaryFileSecond = getLabel("Labels.sql-safe.filename-auto-generated");

			tbDiffPrimaryArchiveFolder.setValue(temp[0]);
			tbDiffPrimaryArchiveFileAutoGen.setValue(primaryFileSecond);
		}

		if (logBackupLocationModel != null && tbLogPrimaryArchiveFileAutoGen != null) {
			String[] temp = logBackupLocationModel.primaryArchiveFile.split("%");
			String primaryFileSecond = getLabel("Labels.sql-safe.filename-auto-generated");

			tbLogPrimaryArchiveFolder.setValue(temp[0]);
			tbLogPrimaryArchiveFileAutoGen.setValue(primaryFileSecond);
		}
	}

	/**
	 * Rebuilds this section's disk stripe rows from the current count, then posts showAutogenerate
	 * on the row view model class so every row re-reads it.
	 */
	@Command
	public void checkForAutogenerateFull() {
		if(fullBackupLocationModel != null)
			prepareStripesForParticularModel(fullBackupLocationModel, fullFilesLocationDiv, LocationType.STRIPED);
		BindUtils.postNotifyChange(null, null, FilenameLocationViewModel.class, "showAutogenerate");
	}

	/**
	 * Differential version of the disk stripe rebuild.
	 */
	@Command
	public void checkForAutogenerateDiff() {
		if(differentialBackupLocationModel != null)
			prepareStripesForParticularModel(differentialBackupLocationModel, differentialFilesLocationDiv, LocationType.STRIPED);
		BindUtils.postNotifyChange(null, null, FilenameLocationViewModel.class, "showAutogenerate");
	}

	/**
	 * Log version of the disk stripe rebuild.
	 */
	@Command
	public void checkForAutogenerateLog() {
		if(logBackupLocationModel != null)
			prepareStripesForParticularModel(logBackupLocationModel, logFilesLocationDiv, LocationType.STRIPED);
		BindUtils.postNotifyChange(null, null, FilenameLocationViewModel.class, "showAutogenerate");
	}

	/**
	 * Tape-stripe counterpart: rebuilds the TSM rows from tapeStripes and notifies the TSM row
	 * view model class.
	 */
	@Command
	public void checkForAutogenerateTsmFull() {
		if(fullBackupLocationModel != null)
			prepareStripesForParticularModel(fullBackupLocationModel, fullFilesTapeStripedLocationDiv, LocationType.TAPE_STRIPED);
		BindUtils.postNotifyChange(null, null, TsmStripedFilenameLocationViewModel.class, "showAutogenerate");
	}

	/**
	 * Differential version of the tape stripe rebuild.
	 */
	@Command
	public void checkForAutogenerateTsmDiff() {
		if(differentialBackupLocationModel != null)
			prepareStripesForParticularModel(differentialBackupLocationModel, differentialFilesTapeStripedLocationDiv, LocationType.TAPE_STRIPED);
		BindUtils.postNotifyChange(null, null, TsmStripedFilenameLocationViewModel.class, "showAutogenerate");
	}

	/**
	 * Log version of the tape stripe rebuild.
	 */
	@Command
	public void checkForAutogenerateTsmLog() {
		if(logBackupLocationModel != null)
			prepareStripesForParticularModel(logBackupLocationModel, logFilesTapeStripedLocationDiv, LocationType.TAPE_STRIPED);
		BindUtils.postNotifyChange(null, null, TsmStripedFilenameLocationViewModel.class, "showAutogenerate");
	}

}
