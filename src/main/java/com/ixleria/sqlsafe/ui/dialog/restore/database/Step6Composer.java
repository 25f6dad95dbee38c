/*
 * Lets the user choose normal or instant restore for each database being restored. initialize
 * reads the shared WizardData from the execution attribute, binds it, then asks the restore
 * service for the target instance's instant-restore feature status. That status sets
 * instantRestoreAvailable and may reveal an upgrade or enable button. Those buttons call the
 * restore service to install the agent or enable the filter subsystem, and on success mark the
 * feature available. The instant radio is enabled only when the feature is available and the
 * selected model does not use a native backup, and save writes the data back while validate
 * accepts everything.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.AgentInstallationInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.InstantRestoreEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.InstantRestoreFeatureStatus;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

public class Step6Composer extends SelectorComposer<Div> implements IWizardStep {
    private static final Logger logger = LoggerFactory.getLogger(Step6Composer.class);
    private static final String SELECTED_NATIVE_BACKUP = "selectedNativeBackup";

    @Wire
    private Listbox selectedDbStep6Listbox;
    @Wire
    private Radiogroup recoveryTypeRadiogroup;
    @Wire
    private Radio normalRestoreRadio;
    @Wire
    private Radio instantRestoreRadio;
    @Wire
    private Button upgradeInstantRestoreButton;
    @Wire
    private Button enableInstantRestoreButton;

    private AnnotateDataBinder binder;
    private RestoreComposer.WizardData wizardData;
    private RestRestoreDatabase selectedRestoreDbModel;
    private ListModelMap<String, RestRestoreDatabase> restoreDbMap;
    /**
     * Computed once per initialize for the whole target instance and reused by the selection
     * handler without another service call.
     */
    private boolean instantRestoreAvailable;

    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
        binder.bindBean("normalRestoreModel", InstantRestoreEnum.NORMAL_RESTORE);
        binder.bindBean("instantRestoreModel", InstantRestoreEnum.INSTANT_RESTORE);
        binder.loadAll();
    }

    @Override
    public void initialize() {
        wizardData = (RestoreComposer.WizardData) Executions.getCurrent().getAttribute("restoreDatabaseWizardDataModel");
        restoreDbMap = wizardData.getRestoreDbMap();
        selectedRestoreDbModel = wizardData.getSelectedRestoreDbModel();

        binder.bindBean("restoreDbMap", restoreDbMap);
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        binder.loadAll();

        initializeRestoreFeatureStatus();
    }

    private void initializeRestoreFeatureStatus() {
        ManagedInstance targetInstance = wizardData.getSelectedInstance();
        int instanceId = targetInstance.getInstanceId();
        // Reset before the call so a failing call or any status other than Available leaves
        // instant restore off.
        instantRestoreAvailable = false;
        try {
            InstantRestoreFeatureStatus featureStatus = ServiceFactoryProducer.getServiceFactory().getRestoreService()
                    .getInstantRestoreFeatureStatus(instanceId);
            // Statuses are compared by identity; any other status leaves both buttons as they
            // were, since this method only ever shows them.
            if (featureStatus == InstantRestoreFeatureStatus.Available) {
                instantRestoreAvailable = true;
            } else if (featureStatus == InstantRestoreFeatureStatus.NotSupportedSQLsafe) {
                upgradeInstantRestoreButton.setVisible(true);
            } else if (featureStatus == InstantRestoreFeatureStatus.NotConfigured) {
                enableInstantRestoreButton.setVisible(true);
            }
        } catch (ServiceException e) {
            // The error is logged and swallowed, so the page still opens with instant restore
            // disabled.
            logger.error(e, "Error while retrieving Instant Restore Feature status for instance with id=[" + instanceId + "]");
        }
        // E.g. available and not native gives an enabled radio; available but native, or not
        // available at all, gives a disabled one.
        instantRestoreRadio.setDisabled(!instantRestoreAvailable || selectedRestoreDbModel.isChoosedNativeBackup());
    }

    public void validate() {

    }

    @Override
    public void save() {
        wizardData.setSelectedRestoreDbModel(selectedRestoreDbModel);
        wizardData.setRestoreDbMap(restoreDbMap);
        Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel", wizardData);
    }

    @Listen("onSelect = #selectedDbStep6Listbox")
    public void onSelectSelectedDbListbox(Event event) {
        Map.Entry selectedDb = (Map.Entry) selectedDbStep6Listbox.getSelectedItem().getValue();
        selectedRestoreDbModel = (RestRestoreDatabase) selectedDb.getValue();
        // Only the radiogroup is reloaded for the newly selected database.
        binder.bindBean("selectedRestoreDbModel", selectedRestoreDbModel);
        binder.loadComponent(recoveryTypeRadiogroup);
        instantRestoreRadio.setDisabled(!instantRestoreAvailable || selectedRestoreDbModel.isChoosedNativeBackup());
    }

    @Listen("onClick = #enableInstantRestoreButton")
    public void onClickEnableInstantRestoreButton(Event event) {
        ManagedInstance targetInstance = wizardData.getSelectedInstance();
        int instanceId = targetInstance.getInstanceId();
        try {
            // The button is hidden and the flag set only after the call returns; any exception
            // leaves both unchanged so the user can try again.
            ServiceFactoryProducer.getServiceFactory().getRestoreService().enableFilterSubsystem(instanceId);

            enableInstantRestoreButton.setVisible(false);
            instantRestoreAvailable = true;
            // The availability check is dropped because the flag was just set true; only the
            // native-backup rule still applies.
            instantRestoreRadio.setDisabled(selectedRestoreDbModel.isChoosedNativeBackup());
        } catch (Exception e) {
            logger.error(e, "Error while enabling Filter Subsystem for instance with id=[" + instanceId + "]");
        }

    }

    @Listen("onClick = #upgradeInstantRestoreButton")
    public void onClickUpgradeInstantRestoreButton(Event event) {
        ManagedInstance targetInstance = wizardData.getSelectedInstance();
        int instanceId = targetInstance.getInstanceId();
        // A single installation request for this instance, its int id widened to long and with
        // override set to true.
        AgentInstallationInfo agentInstallationInfo = new AgentInstallationInfo();
        agentInstallationInfo.setId((long)instanceId);
        agentInstallationInfo.setOverride(true);
        List<AgentInstallationInfo> installationInfos = new ArrayList<>();
        installationInfos.add(agentInstallationInfo);
        try {
            ServiceFactoryProducer.getServiceFactory().getRestoreService().installAgent(installationInfos);

            // Same success handling as enabling: hide the button, mark available, reapply the
            // native-backup rule.
            upgradeInstantRestoreButton.setVisible(false);
            instantRestoreAvailable = true;
            instantRestoreRadio.setDisabled(selectedRestoreDbModel.isChoosedNativeBackup());
        } catch (Exception e) {
            logger.error(e, "Error while installing Agent for instance with id=[" + instanceId + "]");
        }
    }
}
