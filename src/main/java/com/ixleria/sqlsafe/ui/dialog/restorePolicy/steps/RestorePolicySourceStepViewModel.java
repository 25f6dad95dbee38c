/*
 * Backs the source step of the restore-policy wizard as a ZK MVVM view model: the user picks a
 * managed instance, one of its databases, a backup file location, and whether backup files are
 * read with the agent account or with a separate login. Choices are written straight into the
 * wizard's shared PolicySource entity. Changing the server or the database clears the chosen
 * backup, so a location from an earlier database cannot carry over. In edit mode the saved
 * instance and database are reselected; otherwise the wizard's instance and database arguments
 * decide what is preselected. isValid runs its checks in a fixed order and stops at the first
 * failure, and the last check may open a credentials dialog whose callback runs the access probe
 * again.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy.steps;

import com.ixleria.sqlsafe.data.AutoResiliencySettings;
import com.ixleria.sqlsafe.data.BackupPolicyLocation;
import com.ixleria.sqlsafe.data.FileLocationCredentials;
import com.ixleria.sqlsafe.data.PolicySource;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.FullDatabaseInfo;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.BackupFileLocationListViewModel;
import com.ixleria.sqlsafe.ui.dialog.FileLocationCredentialsViewModel;
import com.ixleria.sqlsafe.ui.dialog.NetworkResiliencySettingsViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.CreateBackupPolicyConfirmationViewModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyModel;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyWizardTab;
import com.ixleria.sqlsafe.ui.wizard.AbstractWizardViewModel;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;
import com.ixleria.sqlsafe.utils.FileAccess;
import com.ixleria.sqlsafe.utils.Utils;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.Binder;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Only the server, database and access-option list models live here; every other choice is stored
 * on getEntity().getSource(), so later steps read the results from the entity.
 */
public class RestorePolicySourceStepViewModel extends RestorePolicyAbstractBaseStepViewModel {

    /**
     * View for this step; getNextStepZul names the target step that follows it.
     */
    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicySourceView.zul";
    @Wire
    private Div sourceRestorePolicyView;
    @Wire
    private Combobox cbServers, cbDatabases;
    @Wire
    private Button btnSelectBackup;
    @Wire
    private Textbox tbLogin, tbPass, backFileInfoTb, tbConfirm;
    /**
     * Captured in afterCompose so that onShow can pass it to the guest-disabling helper.
     */
    private Binder binder;

    /**
     * Bound to the confirm box, but isPassAndConfirmPassMatch compares against tbConfirm's text
     * instead of this field.
     */
    private String confirmPassword;
    private ListModelList<ManagedInstance> serverListModelList;
    private ListModelList<FullDatabaseInfo> databaseListModelList;
    private ListModelList<AccessFilesOption> accessOptionList;
    /**
     * Starts as the prompt label, is replaced by a real location once a backup is chosen, and goes
     * back to the prompt when the choice is cleared.
     */
    private String backupFileLocationInfo = ELFunctions.getLabel("Labels.sql-safe.select-the-location-txt");
    FileLocationCredentials credentials = new FileLocationCredentials();
    /**
     * Holds the result of the last file-access probe in checkAccessAndOpenDialog;
     * isBackupSelectedOrTooltip returns it. It starts true and is set false when the probe fails
     * or the credentials dialog is cancelled.
     */
    private boolean credsOkToProceed = true;

    /**
     * Value true stands for the agent account, which is also the value written to
     * useBackupAgentAccount; its label stays empty until onShow fills it from the auto-create
     * setting.
     */
    private AccessFilesOption accessOptionAgentAccount = new AccessFilesOption(true, "");
    private AccessFilesOption accessOptionOtherAccount = new AccessFilesOption(false, ELFunctions.getLabel("Labels.sql-safe.restore-policy.source.other-account"));

    /**
     * Returns true when at least one backup location exists for the database. Otherwise it opens
     * the create-policy confirmation and returns false, so the backup list is not opened.
     */
    public boolean isBackupExistsForDatabaseOrAskToCreate(long serverId, long databaseId) {
        // No backups for the database: offer to create a backup policy instead of opening the list
        List<BackupPolicyLocation> list = ServiceFactoryProducer.getServiceFactory()
                .getBackupService().getBackupPolicyLocationsForDatabase(serverId, databaseId);
        // A null result is handled the same way as an empty list.
        if (list == null || list.size() == 0) {
            showCreateBackupPolicyConfirmationDialog();
            return false;
        }
        return true;
    }

    /**
     * Runs after the backup-policy wizard that was opened from the confirmation dialog finishes,
     * so the new policy can be selected without reopening the list.
     */
    private AbstractWizardViewModel.WizardListener backupDialogListener = new AbstractWizardViewModel.WizardListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {
            // The database selection is read again at finish time rather than captured when the
            // dialog opened.
            FullDatabaseInfo database = Utils.getSingleSelectedItem(databaseListModelList);
            List<BackupPolicyLocation> backupPolicyLocationList = BackupFileLocationListViewModel.getList(
                    database.getInstanceId(), database.getDatabaseId());
            // If no location exists yet, nothing is applied and the location text keeps its
            // prompt.
            if (backupPolicyLocationList != null && backupPolicyLocationList.size() > 0) {
                // Only the first returned location is used; for example, with two locations the
                // first one's GUID and path become the chosen backup.
                BackupPolicyLocation backupPolicyLocation = backupPolicyLocationList.get(0);
                applyBackupFileInfo(backupPolicyLocation.getPolicyGuid(), backupPolicyLocation.getLocation());
            }
        }
    };

    /**
     * On OK, opens the backup-policy dialog in "create" mode with the currently selected database
     * preset; finishing that dialog is handled by backupDialogListener.
     */
    private void showCreateBackupPolicyConfirmationDialog() {
        CreateBackupPolicyConfirmationViewModel.DialogListener createBackupPolicyConfirmationDialogListener =
                new CreateBackupPolicyConfirmationViewModel.DialogListener() {
                    @Override
                    public void onOk() {
                        FullDatabaseInfo database = Utils.getSingleSelectedItem(databaseListModelList);
                        BackupPolicyDialog.showWithDbSelection(backupDialogListener, database.getInstanceId(), database.getDatabaseId(), "create");
                    }

                    @Override
                    public void onCancel() {

                    }
                };
        CreateBackupPolicyConfirmationViewModel.show(createBackupPolicyConfirmationDialogListener);
    }

    /**
     * One entry of the radio-style access choice; getValue is the boolean passed as the "val"
     * binding parameter to onAccessOptionRadioChange.
     */
    public class AccessFilesOption {
        private boolean value;
        private String label;

        public AccessFilesOption(boolean value, String label) {
            this.value = value;
            this.label = label;
        }

        public boolean getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Used by onShow, because the agent-account wording depends on a setting from an earlier
         * step.
         */
        public void setLabel(String label) {
            this.label = label;
        }
    }

    private PolicySource getEntitySource() {
        return getEntity().getSource();
    }

    /**
     * Stores the settings returned by the network-resiliency dialog on the source; cancelling
     * leaves the previous settings in place.
     */
    private NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener networkResiliencySettingsDialogListener =
            new NetworkResiliencySettingsViewModel.NetworkResiliencySettingsDialogListener() {
                @Override
                public void onOk(AutoResiliencySettings resiliencySettings) {
                    getEntitySource().setAutoResiliencySettings(resiliencySettings);
                }

                @Override
                public void onCancel() {

                }
            };

    public ListModelList<AccessFilesOption> getAccessOptionList() {
        return accessOptionList;
    }

    public void setAccessOptionList(ListModelList<AccessFilesOption> accessOptionList) {
        this.accessOptionList = accessOptionList;
    }

    public ListModelList<ManagedInstance> getServerListModelList() {
        return serverListModelList;
    }

    public ListModelList<FullDatabaseInfo> getDatabaseListModelList() {
        return databaseListModelList;
    }


    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view, @ContextParam(ContextType.BINDER) Binder binder) {
        Selectors.wireComponents(view, this, false);
        this.binder = binder;

    }

    @Override
    public void onAfterWire() {
        // The list is rebuilt each time with the same two option instances, so onShow's label
        // change reaches the selected entry.
        accessOptionList = new ListModelList<AccessFilesOption>();

        accessOptionList.add(accessOptionAgentAccount);
        accessOptionList.add(accessOptionOtherAccount);

        AccessFilesOption selection = accessOptionAgentAccount;

        // Editing an existing policy that uses its own account: the saved login and password are
        // put back into the textboxes, and the same password goes into the confirm box so the
        // match check passes.
        if(!getEntitySource().isUseBackupAgentAccount()) {
            selection = accessOptionOtherAccount;
            tbLogin.setText(getEntitySource().getUserName());
            tbPass.setText(getEntitySource().getPassword());
            tbConfirm.setText(getEntitySource().getPassword());
        }

        // A selection is always set here, and isCredentialsEnable relies on one being present.
        accessOptionList.setSelection(Arrays.asList(selection));

        // Instances, and through them databases, are loaded before the location text and the
        // editable-mode database sync below use them.
        loadInstances();
        if (getEntitySource().getLocation() != null) {
            backupFileLocationInfo = getEntitySource().getLocation();
        }
        // In edit mode, loadInstances has already selected the saved database; its full info is
        // copied back onto the source.
        if (getParentWizardViewModel().isEditable()) {
            FullDatabaseInfo database = Utils.getSingleSelectedItem(getDatabaseListModelList());
            if (database != null) {
                getEntitySource().setDatabaseInfo(database);

            }
        }
    }

    /**
     * Reads the entity flag, whereas isCredentialsEnable reads the radio selection.
     */
    public boolean getAccessFileSelection() {
       return !getEntitySource().isUseBackupAgentAccount();
    }

    private void loadInstances() {
        // Created before the service call, so after a load failure the combobox binds to an empty
        // list instead of null.
        serverListModelList = new ListModelList<ManagedInstance>();
        try {
            List<ManagedInstance> instances = ServiceFactoryProducer.getServiceFactory()
                    .getDashboardService().getAllManagedInstances();

            // Edit mode: only enabled instances are listed, but the saved instance is still
            // selected and its databases are loaded whenever its id matches.
            if (getParentWizardViewModel().isEditable()) {
                for (ManagedInstance instance : instances) {
                    if (instance.isEnabled()) {
                        serverListModelList.add(instance);
                    }
                    if (instance.getInstanceId() == getEntitySource().getInstanceId()) {
                        serverListModelList.setSelection(Arrays.asList(instance));
                        loadInstanceDatabases(instance.getInstanceId());
                        // Picks the saved database out of the freshly loaded list by id.
                        for (FullDatabaseInfo db : getDatabaseListModelList()) {
                            if (db.getDatabaseId() == getEntitySource().getDatabaseId()) {
                                databaseListModelList.setSelection(Arrays.asList(db));
                            }
                        }
                    }
                }
            } else {
                // Create mode lists only enabled instances, then applies any preselection passed
                // to the wizard.
                for (ManagedInstance instance : instances) {
                    if (!instance.isEnabled()) continue;
                    serverListModelList.add(instance);
                }
                selectInstanceByWizardArg();
            }
        } catch (ServiceException e) {
            // The service failure is shown in an error box and the server list stays empty.
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-instances");
        }
    }


    /**
     * Looks only among enabled instances; for example, an argument of 5 matches the instance whose
     * int id is 5, which is then selected, copied to the entity, and has its databases loaded.
     */
    private void selectInstanceByWizardArg() {
        if (!getParentWizardViewModel().isEditable()) {
            if (getParentWizardViewModel().getInstanceIdForSelection() != null) {
                for (ManagedInstance instance : serverListModelList) {
                    // The Integer argument is unboxed before the comparison with the int id.
                    if (instance.getInstanceId() == getParentWizardViewModel().getInstanceIdForSelection().intValue()) {
                        serverListModelList.setSelection(Arrays.asList(instance));
                        insertInstanceInfo(instance);
                        loadInstanceDatabases(instance.getInstanceId());
                        break;
                    }
                }
            }
        }

    }

    /**
     * Called from loadInstanceDatabases once the new database list is filled; it needs both wizard
     * arguments to be present, not just the database id.
     */
    private void selectDatabaseByWizardArg() {
        if (!getParentWizardViewModel().isEditable()) {
            if (getParentWizardViewModel().getInstanceIdForSelection() != null && getParentWizardViewModel().getDatabaseIdForSelection() != null) {
                for (FullDatabaseInfo db : databaseListModelList) {
                    // The Long argument is unboxed to compare with the long database id; the match
                    // is selected and copied onto the entity.
                    if (db.getDatabaseId() == getParentWizardViewModel().getDatabaseIdForSelection().longValue()) {
                        databaseListModelList.setSelection(Arrays.asList(db));
                        insertDbInfo(db);
                        break;
                    }
                }
            }

        }

    }


    public String getBackupFileLocationInfo() {
        return backupFileLocationInfo;
    }

    @Override
    public String getNextStepZul() {
        return "~./sqlsafe/parts/dialogs/restorePolicy/steps/restorePolicyTargetView.zul";
    }

    @Override
    public String getHelpUrl() {
        return "https://help.example/x/JHd2BwI";
    }

    @Override
    public String getTips() {
        return ELFunctions.getLabel("Labels.sql-safe.restore-policy.source.tips");
    }

    /**
     * Clears any earlier error marker on the database combobox and stores the selection on the
     * entity.
     */
    @Command
    public void onSelectDatabase() {
        Clients.clearWrongValue(cbDatabases);
        FullDatabaseInfo database = Utils.getSingleSelectedItem(databaseListModelList);
        if (database != null) {
            insertDbInfo(database);
        }
        // The previously chosen backup belonged to the old database, so its GUID and location are
        // cleared.
        applyBackupFileInfo(null, null);
    }

    private void insertDbInfo(FullDatabaseInfo database) {
        getEntitySource().setDatabaseId(database.getDatabaseId());
        getEntitySource().setDatabaseName(database.getDatabaseName());
        getEntitySource().setDatabaseInfo(database);
    }

    @Command
    public void onConfigureClick() {
        // Passes the current settings so that the dialog opens prefilled; the result comes back
        // through networkResiliencySettingsDialogListener.
        NetworkResiliencySettingsViewModel.showNetworkResiliencySettingsDialog(networkResiliencySettingsDialogListener, getEntitySource().getAutoResiliencySettings());
    }

    /**
     * Receives the location picked in the backup list dialog; besides the GUID and path, it copies
     * the backup file type onto the wizard model itself, not onto the source.
     */
    private BackupFileLocationListViewModel.DialogListener backupFileLocationDialogListener =
            new BackupFileLocationListViewModel.DialogListener() {
                @Override
                public void onOk(BackupPolicyLocation backupFileLocation) {
                    applyBackupFileInfo(backupFileLocation.getPolicyGuid(), backupFileLocation.getLocation());
                    getEntity().setBackupFileType(backupFileLocation.getBackupFileType());
                }

                @Override
                public void onCancel() {
                }
            };

    /**
     * Called with nulls to clear a choice and with real values to set one; the GUID and the
     * location always change together.
     */
    private void applyBackupFileInfo(String policyGuid, String location) {
        getEntitySource().setBackupPolicyGuid(policyGuid);
        updateBackupFileLocationInfo(location);
    }

    /**
     * A null location resets both the displayed text and the entity location, so validation sees
     * no chosen location.
     */
    private void updateBackupFileLocationInfo(String location) {
        if (location != null) {
            backupFileLocationInfo = location;
            getEntity().getSource().setLocation(location);
        } else {
            backupFileLocationInfo = ELFunctions.getLabel("Labels.sql-safe.select-the-location-txt");
            getEntity().getSource().setLocation(null);
        }

        // Posted explicitly because this runs from dialog callbacks and server or database
        // commands, none of which declare this property in @NotifyChange.
        BindUtils.postNotifyChange(null, null, this, "backupFileLocationInfo");
    }

    /**
     * The checks short-circuit, so the list opens only when an instance and a database are
     * selected and at least one backup exists; otherwise the first failing check shows its marker
     * or the create-policy prompt.
     */
    @Command
    public void onShowBackupListClick() {
        ManagedInstance instance = Utils.getSingleSelectedItem(serverListModelList);
        FullDatabaseInfo database = Utils.getSingleSelectedItem(databaseListModelList);
        if(isInstanceSelectedOrTooltip() && isDatabaseSelectedOrTooltip() &&
                isBackupExistsForDatabaseOrAskToCreate(instance.getInstanceId(), database.getDatabaseId())) {
            Clients.clearWrongValue(btnSelectBackup);
            BackupFileLocationListViewModel.show(backupFileLocationDialogListener, instance.getInstanceId(), database.getDatabaseId());
        }
    }

    /**
     * Both the resiliency flag and the login/password properties are proxies for fields on the
     * entity source, with no local copy.
     */
    public boolean isEnableNetworkResiliency() {
        return getEntitySource().isEnableResilience();
    }

    public void setEnableNetworkResiliency(boolean enableNetworkResiliency) {
        getEntitySource().setEnableResilience(enableNetworkResiliency);
    }

    public String getLogin() {
        return getEntitySource().getUserName();
    }

    public void setLogin(String login) {
        getEntitySource().setUserName(login);
    }

    public String getPassword() {
        return getEntitySource().getPassword();
    }

    public void setPassword(String password) {
        getEntitySource().setPassword(password);
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;

    }

    @NotifyChange("credentialsEnable")
    @Command
    public void onAccessOptionRadioChange(@BindingParam("val") boolean accessFilesOption) {
        getEntitySource().setUseBackupAgentAccount(accessFilesOption);
    }

    /**
     * Inverts the selected option's value: the agent option, which is true, gives false, and the
     * other-account option, which is false, gives true.
     */
    public boolean isCredentialsEnable() {
        AccessFilesOption selected = Utils.getSingleSelectedItem(accessOptionList);
        return !selected.getValue();
    }

    /**
     * Assumes a server is selected; it copies it onto the entity, reloads the databases and clears
     * the backup choice, because the old location belongs to a different instance.
     */
    @Command
    public void onSelectServer() {
        ManagedInstance instance = Utils.getSingleSelectedItem(serverListModelList);
        insertInstanceInfo(instance);
        loadInstanceDatabases(instance.getInstanceId());
        applyBackupFileInfo(null, null);
    }

    private void insertInstanceInfo(ManagedInstance instance) {
        getEntitySource().setInstanceId(instance.getInstanceId());
        getEntitySource().setInstanceName(instance.getName());
    }

    @Command
    public void onDatabaseStateCheck() {
    }

    /**
     * Replaces the list object on each call rather than refilling it, which is why the property
     * change is posted below so the combobox binds to the new model.
     */
    private void loadInstanceDatabases(int instanceId) {
        databaseListModelList = new ListModelList<>();
        try {
            List<FullDatabaseInfo> dbList = ServiceFactoryProducer.getServiceFactory().getBackupService().getFullDBInfoByInstanceId(instanceId);
            databaseListModelList.clear();
            databaseListModelList.addAll(dbList);
            // Edit mode reselects the saved database by id; create mode falls back to the wizard's
            // database argument.
            if (getParentWizardViewModel().isEditable()) {
                for (FullDatabaseInfo db : dbList) {
                    if (db.getDatabaseId() == getEntitySource().getDatabaseId()) {
                        databaseListModelList.setSelection(Arrays.asList(db));
                    }
                }
            } else {
                selectDatabaseByWizardArg();
            }
            BindUtils.postNotifyChange(null, null, this, "databaseListModelList");
        } catch (ServiceException e) {
            // On failure an empty list remains bound and the error box names the database load.
            WebUtil.showErrorBox(e, "Labels.sql-safe.failed-to-load-managed-databases");
        }

    }

    @Override
    public WizardTab getTab() {
        return new RestorePolicyWizardTab(ELFunctions.getLabel("Labels.sql-safe.source"), this, 2, "140px");
    }


    /**
     * Each of these helpers marks its control with a ZK wrong-value message and returns false, so
     * the user sees which input is missing.
     */
    private boolean isInstanceSelectedOrTooltip() {
        ManagedInstance instance = Utils.getSingleSelectedItem(serverListModelList);
        if (instance == null) {
            Clients.wrongValue(cbServers, ELFunctions.getLabel("Labels.sql-safe.select-instance"));
            return false;
        }
        return true;
    }

    private boolean isDatabaseSelectedOrTooltip() {
        FullDatabaseInfo database = Utils.getSingleSelectedItem(databaseListModelList);
        if (database == null) {
            Clients.wrongValue(cbDatabases, ELFunctions.getLabel("Labels.sql-safe.select-database"));
            return false;
        }
        return true;
    }

    /**
     * Fails when no backup policy GUID is set. With a separate account enabled, it also probes the
     * main location plus any stripe files using the entered login.
     */
    private boolean isBackupSelectedOrTooltip() {
        String backupPolicyGuid = getEntitySource().getBackupPolicyGuid();
        if (backupPolicyGuid == null || backupPolicyGuid.isEmpty()) {
            Clients.wrongValue(btnSelectBackup, ELFunctions.getLabel("Labels.sql-safe.select-the-location-txt"));
            return false;
        }else{
            if(isCredentialsEnable()){

                List<String> files = new ArrayList<String>();
                if(getEntitySource().getLocation() != null){
                    files.add(getEntitySource().getLocation());
                }
                if(getEntitySource().getLocationStripes() != null){
                    files.addAll(getEntitySource().getLocationStripes());
                }
                if(files != null && !files.isEmpty()) {
                    // The instance id is passed as a one-element list of long, and the null window
                    // makes a failed probe open the credentials dialog.
                    checkAccessAndOpenDialog(files, Arrays.asList((long) getEntitySource().getInstanceId()), getEntitySource().getUserName(), getEntitySource().getPassword(), null); //check credentials for file location(s)
                }
                // Returns the probe result, so a failed probe keeps the wizard on this step while
                // the credentials dialog is open.
                return credsOkToProceed;
            }
        }
        return true;
    }

    /**
     * Copies the login and password textboxes onto the entity first, so the password match and
     * file-access checks that run after it use the values just typed.
     */
    private boolean isLoginValidOrTooltip() {



            if(isCredentialsEnable()) {
                getEntitySource().setUserName(tbLogin.getValue());
                getEntitySource().setPassword(tbPass.getValue());
            }
            String login = getEntitySource().getUserName();

            // An empty login is rejected only when a separate account is chosen; for example, the
            // agent account with a blank login passes.
            if (isCredentialsEnable() && (login == null || login.isEmpty())) {

                Clients.wrongValue(tbLogin, ELFunctions.getLabel("Labels.sql-safe.username-must-be-provided-for-windows_account_txt"));
                return false;
            }
            return true;
    }

    private boolean isPassValidOrTooltip() {
        if (isCredentialsEnable() && !isPassAndConfirmPassMatch()) {
            Clients.wrongValue(tbPass, ELFunctions.getLabel("Labels.sql-safe.password-provided-does-not-match-txt"));
            return false;
        }
        return true;
    }

    /**
     * The reference check lets two nulls count as a match; otherwise a non-null password must
     * equal the confirm text.
     */
    private boolean isPassAndConfirmPassMatch() {
        String pass = getEntitySource().getPassword();
        if(pass==tbConfirm.getText()) return true;
        return pass != null && pass.equals(tbConfirm.getText());
    }


    @Override
    public boolean isValid() {

        // The order matters: the file-access probe runs last and only after every field check has
        // passed, and only the first failing check shows a marker.
        return isInstanceSelectedOrTooltip() &&
                isDatabaseSelectedOrTooltip() &&
                isLoginValidOrTooltip() &&
                isPassValidOrTooltip() &&
                isBackupSelectedOrTooltip();
    }

    @Override
    public void onBeforeNext(RestorePolicyModel wizardSaveEntity) {
        // With the agent account selected, any typed login and password are dropped so they are
        // not saved with the policy.
        if (!isCredentialsEnable()) {
            wizardSaveEntity.getSource().setUseBackupAgentAccount(true);
            wizardSaveEntity.getSource().setUserName(null);
            wizardSaveEntity.getSource().setPassword(null);
        }else{
            wizardSaveEntity.getSource().setUseBackupAgentAccount(false);
        }
        super.onBeforeNext(wizardSaveEntity);
    }


    /**
     * The window argument is the credentials dialog when called from its OK callback, and null
     * when called from validation.
     */
    public boolean checkAccessAndOpenDialog(List<String> fileName, List<Long> instanceId, String userName, String password, Window x) {
        FileLocationCredentials credentials = new FileLocationCredentials();
        credentials.setFileName(fileName);
        credentials.setInstanceId(instanceId);
        credentials.setUserName(userName);
        credentials.setPassword(password);

        // On failure, the dialog opens only when none is open yet; when one is open it stays open
        // for another try.
        if (!FileAccess.isDirectoryChildrenAccessPossible(credentials)) {

            credsOkToProceed = false;
            if (x == null) {
                FileLocationCredentialsViewModel.showFileLocationCredentialsDialog(credentials, fileCredentialsDialogListener);
            }
            return false;
        } else {
            credsOkToProceed = true;

            // On success the credentials that worked are stored on the source, which may replace
            // what was typed in the textboxes, and the dialog is closed.
            getEntitySource().setUserName(userName);
            getEntitySource().setPassword(password);

            if (x != null) {
                x.detach();
            }
            return true;
        }
    }

    private FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener fileCredentialsDialogListener =
            new FileLocationCredentialsViewModel.FileLocationCredentialsDialogListener() {
                // Sets the could-not-connect message before probing; if the probe fails the dialog
                // stays open showing it, and if it succeeds the dialog is detached.
                @Override
                public void onOk(FileLocationCredentials _credentials, Window x) {
                    ((Label) x.getFellow("displayMessageText")).setValue(ELFunctions.getLabel("Messages.sql-safe.error-message.could-not-connect"));
                    ((Label) x.getFellow("displayMessageText")).applyProperties();

                    checkAccessAndOpenDialog(_credentials.getFileName(), _credentials.getInstanceId(), _credentials.getUserName(),
                            _credentials.getPassword(), x);

                }

                @Override
                public void onCancel(FileLocationCredentials credentials) {
                    // Cancelling marks the credentials as unusable, so validation keeps failing
                    // until a probe succeeds.
                    credsOkToProceed = false;
                    WebUtil.showErrorBoxWithAccessDeniedMessage("", ELFunctions.getLabel("Messages.sql-safe.fail-acess-file"));

                }
            };

    @Override
    public void onShow(RestorePolicyModel wizardSaveEntity, boolean wasMovedForward) {
        super.onShow(wizardSaveEntity, wasMovedForward);
        // Uses the root div and the binder captured in afterCompose to disable inputs for guest
        // users.
        WebUtil.disableComponentsIfGuest(sourceRestorePolicyView, binder);

        String label;
        // The agent option's wording depends on whether backup jobs are auto-created by the server
        // agent, as chosen on the general step.
        if(RestorePolicyGeneralStepViewModel.ActionOption.SERVER_AGENT.getId() == getEntity().getAutoCreateBackupJobs()) {
            label = ELFunctions.getLabel("Labels.sql-safe.restore-policy.source.agent-account");
        }else{
            label = ELFunctions.getLabel("Labels.sql-safe.restore-policy.source.agent-sqlsafe-account");
        }
        accessOptionAgentAccount.setLabel(label);

        // Repeats the textbox refill from onAfterWire, so values saved on the entity appear again
        // when the user comes back to this step.
        if(!getEntitySource().isUseBackupAgentAccount()) {

            tbLogin.setText(getEntitySource().getUserName());
            tbPass.setText(getEntitySource().getPassword());
            tbConfirm.setText(getEntitySource().getPassword());
        }
        // The label is changed on an existing option object, so a notify on the list is posted to
        // make the view redraw the text.
        BindUtils.postNotifyChange(null, null, this, "accessOptionList");
    }


}
