/*
 * First wizard step: the user picks a target instance from the managed instances returned by the
 * backup service, chooses a thread count, and decides whether to disconnect users. Composing loads
 * the instance list, remembers the first local instance, binds both lists for data binding and
 * fetches the shared Restore model from the execution. The disconnect option is written to that
 * model as soon as it changes. validate checks the chosen instance, and save publishes the
 * instance, the local instance and the thread count.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.olr;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.backup.ThreadNumberEnum;

import java.util.ArrayList;
import java.util.List;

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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

public class Step1Composer extends SelectorComposer<Div> implements IWizardStep {

    public static final String ZUL_URL = "parts/dialogs/restore/olrWizard/step1Content.zul";

    @Wire
    private Radiogroup restoreTypeRadioGroup;

    @Wire
    private Radio restoreRadio;

    @Wire
    private Checkbox disconnectUsersCheckbox;

    @Wire
    private Radio verifyRadio;

    @Wire
    private Combobox browseInstanceToCombobox;

    @Wire
    private Combobox threadsCountCombobox;

    private AnnotateDataBinder binder;

    private ListModelList<ManagedInstance> instancesToListModel;
    /**
     * Thread-count choices, built from every ThreadNumberEnum value.
     */
    private ListModelList<ThreadNumberEnum> threadNumbersModel = new BindingListModelList<>(ThreadNumberEnum.valuesAsList(), false);

    private Restore restoreModel;

    /**
     * The first instance the service marks as local; it stays null when there is none, and save
     * publishes it as it is.
     */
    private ManagedInstance localInstance;


    @Override
    public void doAfterCompose(Div comp) throws Exception {
        super.doAfterCompose(comp);

        // The local instance is found by scanning the instance list, so the list must be loaded
        // first.
        initializeInstanceListModel();
        initializeLocalInstance();

        binder = new AnnotateDataBinder(comp);

        binder.bindBean("threadNumbersModel", threadNumbersModel);
        binder.bindBean("instancesToListModel", instancesToListModel);

        // The same object RestoreOLRWizardComposer stored under RESTORE_MODEL_NAME; the handlers
        // below write into it, so it must be present before this step composes.
        restoreModel = (Restore) Executions.getCurrent().getAttribute("restoreModel");

        binder.loadAll();
    }

    /**
     * Defaults the thread count to the first choice once the combobox has rendered, so that save
     * finds a selected item.
     */
    @Listen("onInitRenderLater = #threadsCountCombobox")
    public void onInitRenderLaterThreadsCountCombobox(Event evt) {
        threadsCountCombobox.setSelectedIndex(0);
    }

    @Listen("onCheck = #disconnectUsersCheckbox")
    public void onChangeDisconnectUsersCheckbox(Event evt) {
        restoreModel.setDisconnectUsers(disconnectUsersCheckbox.isChecked());
    }

    /**
     * Choosing verify unchecks and locks the disconnect option; choosing restore unlocks it but
     * leaves it unchecked.
     */
    @Listen("onCheck = #restoreTypeRadioGroup")
    public void onChangeRestoreTypeRadioGroup(Event evt) {
        if (verifyRadio.isChecked()) {
            disconnectUsersCheckbox.setDisabled(true);
            disconnectUsersCheckbox.setChecked(false);
        } else {
            disconnectUsersCheckbox.setDisabled(false);
        }
    }


    @Override
    public void initialize() {
    }

    /**
     * Rejects a blank typed value and also text that matches no list entry, since only a selected
     * item carries an instance; the WrongValueException marks the combobox with the message.
     */
    @Override
    public void validate() {
        if (browseInstanceToCombobox.getValue() == null || browseInstanceToCombobox.getValue().trim().equals("") || browseInstanceToCombobox.getSelectedItem() == null) {
            throw new WrongValueException(browseInstanceToCombobox, ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
        }
    }

    /**
     * Relies on validate having passed, because it reads the selected instance without a null
     * check. The instance and the local instance go into execution attributes, and the thread
     * count is taken from the selected enum's count.
     */
    @Override
    public void save() {
        Executions.getCurrent().setAttribute(RestoreOLRWizardComposer.MANAGED_INSTANCE_NAME, browseInstanceToCombobox.getSelectedItem().getValue());
        Executions.getCurrent().setAttribute(RestoreOLRWizardComposer.LOCAL_INSTANCE, localInstance);
        restoreModel.setThreadCount(((ThreadNumberEnum) threadsCountCombobox.getSelectedItem().getValue()).getCount());
        Executions.getCurrent().setAttribute(RestoreOLRWizardComposer.RESTORE_MODEL_NAME, restoreModel);
    }

    /**
     * A ServiceException is rethrown unchecked, so a failed lookup aborts composing this step
     * instead of showing an empty list.
     */
    private void initializeInstanceListModel() {
        List<ManagedInstance> instancesList = new ArrayList<>();
        try {
            instancesList = ServiceFactoryProducer.getServiceFactory().getBackupService().getInstancesList();
        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }
        instancesToListModel = new BindingListModelList<>(instancesList, false);
    }

    /**
     * Stops at the first match, so when several instances are local the earliest in the list wins.
     */
    private void initializeLocalInstance() {
        for (ManagedInstance managedInstance : instancesToListModel) {
            if (managedInstance.isLocal()) {
                localInstance = managedInstance;
                return;
            }
        }
    }

}
