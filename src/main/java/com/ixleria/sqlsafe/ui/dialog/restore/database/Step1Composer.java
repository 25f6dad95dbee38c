/*
 * Drives the first page of the database restore wizard, where the user picks a target instance,
 * chooses between a full restore and verify-only, and sets disconnect-users and thread-count
 * options. doAfterCompose must run before initialize, because initialize binds beans through the
 * binder it creates. initialize reads the shared WizardData from the current execution, loads the
 * instance list and the thread options into the binder, and records the local instance. When the
 * combobox renders, the instance can be preselected from the wizard arguments. validate checks the
 * chosen server's state, and save writes the selection and options back into the restore model and
 * the execution attribute.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.database;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IWizardStep;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.dialog.backup.ThreadNumberEnum;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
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
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

/**
 * The Class Step1Composer for wizard's step 1 where user choose instance for restore and options.
 */
public class Step1Composer extends SelectorComposer<Div> implements IWizardStep {
	
	/** The restore type radio group. */
	@Wire
	private Radiogroup restoreTypeRadioGroup;

	/** The restore radio. */
	@Wire
	private Radio restoreRadio;

	/** The disconnect users checkbox. */
	@Wire
	private Checkbox disconnectUsersCheckbox;

	/** The verify radio. */
	@Wire
	private Radio verifyRadio;

	/** The browse instance to combobox. */
	@Wire
	private Combobox browseInstanceToCombobox;

	/** The threads count combobox. */
	@Wire
	private Combobox threadsCountCombobox;

	/** The selected instance. */
	private ManagedInstance selectedInstance;

	/** The wizard data. */
	private RestoreComposer.WizardData wizardData;

	/** The restore model. */
	private Restore restoreModel;

	/** The local instance. */
	private ManagedInstance localInstance;

	/** The args. */
	private Map<String, Object> args = new HashMap<>();

	/** The binder. */
	private AnnotateDataBinder binder;

	/** The instances to list model. */
	private ListModelList<ManagedInstance> instancesToListModel;

	/** The thread numbers model. */
	private ListModelList<ThreadNumberEnum> threadNumbersModel = new BindingListModelList<ThreadNumberEnum>(
			ThreadNumberEnum.valuesAsList(), false);

	/* (non-Javadoc)
	 * @see org.zkoss.zk.ui.select.SelectorComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Div comp) throws Exception {
		// The binder is created only after super has wired the components, and initialize relies
		// on it being non-null.
		super.doAfterCompose(comp);
		binder = new AnnotateDataBinder(comp);
	}

	/* (non-Javadoc)
	 * @see com.ixleria.server.web.component.zul.wizard.IWizardStep#initialize()
	 */
	@Override
	public void initialize() {
		// A WizardData must already be stored under this attribute before the step initializes,
		// because the next line dereferences it.
		wizardData = (RestoreComposer.WizardData) Executions.getCurrent().getAttribute("restoreDatabaseWizardDataModel");
		// The wizard arguments replace the field only when the map is non-empty; otherwise the
		// empty HashMap stays, and the later containsKey check simply finds nothing.
		if (MapUtils.isNotEmpty(wizardData.getArgs())) {
			args = wizardData.getArgs();
		}
		restoreModel = wizardData.getRestoreModel();
		// The instance list must be built first, because the local-instance search walks this list
		// model.
		initializeInstanceListModel();
		initializeLocalInstance();
		binder.bindBean("instancesToListModel", instancesToListModel);
		binder.bindBean("threadNumbersModel", threadNumbersModel);
		// loadAll pushes both bound models into their components, which fills the comboboxes that
		// the onInitRenderLater handlers then select from.
		binder.loadAll();
	}

	/* (non-Javadoc)
	 * @see com.ixleria.server.web.component.zul.wizard.IWizardStep#validate()
	 */
	@Override
	public void validate() {
		// Both checks are needed: typed text that matches no item leaves the selected item null
		// even though the value is not empty.
		if (StringUtils.isEmpty(browseInstanceToCombobox.getValue()) || browseInstanceToCombobox.getSelectedItem() == null) {
			throw new WrongValueException(browseInstanceToCombobox,
					ELFunctions.getMessage("Labels.instance-name-cannot-be-empty"));
		} else {

			ManagedInstance selectedInstance = browseInstanceToCombobox.getSelectedItem().getValue();
			List<String> messages;
			try {
				messages = ServiceFactoryProducer.getServiceFactory().getInstancesService()
						.checkServerState(selectedInstance.getInstanceId());
				// The state check passes only on a non-null, empty message list; null or any
				// message fails with the same label as a ServiceException.
				if (messages != null && messages.isEmpty()) {
					return;
				} else {
					throw new WrongValueException(browseInstanceToCombobox,
							ELFunctions.getMessage("Labels.sql-safe-admin.bacup.check-fail"));
				}
			} catch (ServiceException e) {
				throw new WrongValueException(browseInstanceToCombobox,
						ELFunctions.getMessage("Labels.sql-safe-admin.bacup.check-fail"));
			}

		}

	}

	/* (non-Javadoc)
	 * @see com.ixleria.server.web.component.zul.wizard.IWizardStep#save()
	 */
	@Override
	public void save() {
		// This assumes validate has passed, so an item is selected; the thread combobox gets index
		// 0 once it renders.
		ManagedInstance selectedInstance = (ManagedInstance)browseInstanceToCombobox.getSelectedItem().getValue();
		wizardData.setSelectedInstance(selectedInstance);
		wizardData.setLocalInstance(localInstance);
		restoreModel.setVerifyOnly(verifyRadio.isChecked());
		restoreModel.setDisconnectUsers(disconnectUsersCheckbox.isChecked());
		// The chosen ThreadNumberEnum is turned into its numeric count for the model.
		restoreModel.setThreadCount(((ThreadNumberEnum) threadsCountCombobox.getSelectedItem().getValue()).getCount());
		wizardData.setRestoreModel(restoreModel);
		// Storing the wizard data back on the execution lets later steps read the updated instance
		// and model.
		Executions.getCurrent().setAttribute("restoreDatabaseWizardDataModel", wizardData);
	}

	/**
	 * On init render later threads count combobox.
	 *
	 * @param evt the evt
	 */
	@Listen("onInitRenderLater = #threadsCountCombobox")
	public void onInitRenderLaterThreadsCountCombobox(Event evt) {
		// Selection has to wait until the items exist, so the first thread option becomes the
		// default once they render.
		threadsCountCombobox.setSelectedIndex(0);

	}

	/**
	 * On change disconnect users checkbox.
	 *
	 * @param evt the evt
	 */
	@Listen("onCheck = #disconnectUsersCheckbox")
	public void onChangeDisconnectUsersCheckbox(Event evt) {
		// The model is kept in sync at once, and save reads the checkbox again anyway.
		restoreModel.setDisconnectUsers(disconnectUsersCheckbox.isChecked());
	}

	/**
	 * On change restore type radio group.
	 *
	 * @param evt the evt
	 */
	@Listen("onCheck = #restoreTypeRadioGroup")
	public void onChangeRestoreTypeRadioGroup(Event evt) {
		// Verify-only disables and clears disconnect users; save later copies the cleared checkbox
		// state into the model.
		if (verifyRadio.isChecked()) {
			disconnectUsersCheckbox.setDisabled(true);
			disconnectUsersCheckbox.setChecked(false);
			restoreModel.setVerifyOnly(true);
		} else {
			disconnectUsersCheckbox.setDisabled(false);
			restoreModel.setVerifyOnly(false);
		}
	}

	/**
	 * On init render later browse instance to combobox.
	 *
	 * @param evt the evt
	 * @throws ServiceException the service exception
	 */
	@SuppressWarnings("unchecked")
	@Listen("onInitRenderLater = #browseInstanceToCombobox")
	public void onInitRenderLaterBrowseInstanceToCombobox(Event evt) throws ServiceException {
		// Preselection runs only when the wizard passed a parameterType, and removing it below
		// keeps it from running again on a later render event.
		if (args.containsKey("parameterType")) {
			switch ((RestoreComposer.ParameterType) (args.get("parameterType"))) {
			case ByInstance:
				for (Comboitem item : browseInstanceToCombobox.getItems()) {
					if (item.getValue() instanceof ManagedInstance) {
						ManagedInstance instance = (ManagedInstance) item.getValue();
						int instanceId = instance.getInstanceId();
						// The instanceId argument is a String parsed with Integer.valueOf, so "7"
						// selects the instance whose id is 7; a non-numeric value throws
						// NumberFormatException.
						if (instanceId == Integer.valueOf((String) args.get("instanceId"))) {
							browseInstanceToCombobox.setSelectedItem(item);
							selectedInstance = (ManagedInstance) item.getValue();
							selectedInstance = instance;
							// The service's default restore model for the matched instance
							// replaces the current one and is rebound.
							loadRestoreModelForInstance(instance.getInstanceId());
							break;
						}
					}
				}
				break;
			case ByDatabase:
				for (Comboitem item : browseInstanceToCombobox.getItems()) {
					if (item.getValue() instanceof ManagedInstance) {
						ManagedInstance instance = (ManagedInstance) item.getValue();
						String instanceName = instance.getName();
						// Here the match is by instance name, compared with equals against the
						// instanceName argument.
						if (instanceName.equals(args.get("instanceName"))) {
							browseInstanceToCombobox.setSelectedItem(item);
							selectedInstance = (ManagedInstance) item.getValue();
							loadRestoreModelForInstance(instance.getInstanceId());
							break;
						}
					}
				}
				break;
			case WithDifferentOptions:
				for (Comboitem item : browseInstanceToCombobox.getItems()) {
					if (item.getValue() instanceof ManagedInstance) {
						ManagedInstance instance = (ManagedInstance) item.getValue();
						// selectedInstance is reassigned for every instance visited, so it ends on
						// the matched one, or on the last instance if none matches.
						selectedInstance = (ManagedInstance) item.getValue();
						int instanceId = instance.getInstanceId();
						Restore restore = (Restore) args.get("restore");
						if (instanceId == restore.getTargetInstanceId()) {
							browseInstanceToCombobox.setSelectedItem(item);
							// The Restore passed in the arguments is reused as the model, so its
							// existing options are kept instead of loading defaults; it is not
							// rebound here.
							restoreModel = restore;
							break;
						}
					}
				}
				break;
			default:
				break;
			}
			args.remove("parameterType");
		}
	}

	/**
	 * On change browse instanceto.
	 *
	 * @param evt the evt
	 * @throws ServiceException the service exception
	 */
	@SuppressWarnings("unchecked")
	@Listen("onChange = #browseInstanceToCombobox")
	public void onChangeBrowseInstanceto(Event evt) throws ServiceException {
		// A user change reloads the default restore model for the newly chosen instance, replacing
		// any earlier model.
		selectedInstance = (ManagedInstance) browseInstanceToCombobox.getSelectedItem().getValue();
		loadRestoreModelForInstance(selectedInstance.getInstanceId());
	}

	/**
	 * Load restore model for instance.
	 *
	 * @param instanceId the instance id
	 * @throws ServiceException the service exception
	 */
	private void loadRestoreModelForInstance(int instanceId) throws ServiceException {
		restoreModel = ServiceFactoryProducer.getServiceFactory().getRestoreService()
				.getDefaultRestoreModel(instanceId);
		// Rebinding under the same name points the page bindings at the new model object.
		binder.bindBean("restoreModel", restoreModel);

	}

	/**
	 * Initialize instance list model.
	 */
	private void initializeInstanceListModel() {
		List<ManagedInstance> instancesList = new ArrayList<ManagedInstance>();

		try {
			instancesList = ServiceFactoryProducer.getServiceFactory().getBackupService().getInstancesList();
		} catch (ServiceException e) {
			// The checked ServiceException is rethrown unchecked, so initialize stops before the
			// list model is assigned.
			throw new RuntimeException(e);
		}
		instancesToListModel = new BindingListModelList<ManagedInstance>(instancesList, false);
	}

	/**
	 * Initialize local work station instance.
	 */
	private void initializeLocalInstance() {
		// The first instance flagged as local is taken; if none is local, localInstance keeps its
		// previous value, initially null.
		for (ManagedInstance managedInstance : instancesToListModel) {
			if (managedInstance.isLocal()) {
				localInstance = managedInstance;
				return;
			}
		}
	}

}
