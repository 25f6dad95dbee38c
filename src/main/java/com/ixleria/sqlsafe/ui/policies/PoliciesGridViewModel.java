/*
 * Runs the policies grid page: it builds the filter definitions, tracks the policy rows the user
 * has ticked, and turns toolbar commands into policy-service calls or wizard dialogs. The ticked
 * set is the shared state. doCheck and selectAllCheckboxes fill it, and the is-getters derive
 * button and menu flags from its size and from the type of the single picked policy. The edit,
 * copy, delete, disable, enable, properties and run commands read it. Commands that open a dialog
 * first subscribe to a session-scoped event queue so that a later event on it reloads the grid,
 * and dialogs report choices back through the listener callbacks. A "filter" request parameter can
 * preset a policy-type filter in the session before the base class composes the view.
 */
package com.ixleria.sqlsafe.ui.policies;

import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewModel;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.BackupPolicyUsage;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupOptions;
import com.ixleria.sqlsafe.data.policies.DisableEnablePolicyModel;
import com.ixleria.sqlsafe.data.policies.Policy;
import com.ixleria.sqlsafe.data.policies.PolicyFacade;
import com.ixleria.sqlsafe.data.policies.RunPolicyModel;
import com.ixleria.sqlsafe.enumerations.PolicyType;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.dialog.PolicyWizardTasksViewModel;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyDialog;
import com.ixleria.sqlsafe.ui.policies.columns.PoliciesColumns;
import com.ixleria.sqlsafe.ui.policies.converter.PolicyIconURLConverter;
import com.ixleria.sqlsafe.ui.policies.filters.PoliciesFilters;
import com.ixleria.sqlsafe.ui.policies.filters.PoliciesOptionFilterValues;
import com.ixleria.sqlsafe.ui.policies.filters.PolicyFilter;
import com.ixleria.sqlsafe.ui.policies.filters.PolicyFilterChild;
import com.ixleria.sqlsafe.ui.preferences.PreferencesUtil;
import com.ixleria.sqlsafe.ui.wizard.AbstractWizardViewModel;
import com.ixleria.sqlsafe.utils.DateConverter;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * View model class for the policies grid.
 */
@Init(superclass = true)
public class PoliciesGridViewModel extends CommonGridViewModel
		implements DeletePolicyConfirmationViewModel.DialogListener, AbstractWizardViewModel.WizardListener, DisablePolicyConfirmationViewModel.DialogListener {

	protected static final Logger logger = Logger.getLogger(PoliciesGridViewModel.class);
	/**
	 * Converter exposed to the view through its getter and setter; this class never calls it.
	 */
	private PolicyIconURLConverter iconURLConverter;
	/**
	 * Name of the session-scoped event queue looked up in subscribeForRefreshEntitiesList; an
	 * event published to it in the same session triggers refreshEntitiesList.
	 */
	public static final String REFRESH_ENTITIES_LIST = "refresh-entities-list-event";
	public static final String POLICY_ID = "policyId";
	public static final String POLICY_TYPE = "policyType";
	public static final String IS_ENABLED = "isEnabled";
	public static final String POLICIES = "policies";
	
	/**
	 * Policies currently ticked in the grid. Because it is a HashSet, membership follows Policy's
	 * equals and hashCode, and iteration order is not grid order. When several are ticked, the
	 * policy returned by iterator().next() in the single-policy commands is therefore not
	 * necessarily the first one ticked.
	 */
	private Set<Policy> pickedPolicySet = new HashSet<>();
	
	/**
	 * Cached results of isLog, isBackup and isRestore. Each of these getters also resets the
	 * others' flags, so the stored values depend on which getter the binder called last.
	 */
	private boolean log;
	private boolean backup;
	private boolean restore;
	/**
	 * The next three flags and editLinkDisabled are recomputed from the size of pickedPolicySet on
	 * every getter call; a value stored by a setter lasts only until the next read.
	 */
	private boolean canRemove;
	private boolean canAction;
	private boolean editLinkDisabled;
	private boolean canProperties;
	/**
	 * Header checkbox state; doCheck sets it true only when the number of ticked policies equals
	 * the number of rows in entitiesModel.
	 */
	private boolean checkedAll = false;
	/**
	 * Filled by the delete confirmation callback and passed to the service in removePolicies.
	 */
	private boolean deleteJobs;
	/**
	 * Set by the delete confirmation callback; removeSelected deletes only when it is true after
	 * the dialog call returns.
	 */
	private boolean deletePolicy;
	/**
	 * Set by the disable confirmation callback and read by disablePolicy right after
	 * DisablePolicyConfirmationViewModel.show returns.
	 */
	private boolean proceedWithDisablePolicies;
	/**
	 * Sub-flags for a single picked backup policy; isBackup sets each from whether the matching
	 * BackupOptions exists and is enabled.
	 */
	private boolean diffBackup;
	private boolean logBackup;
	private boolean fullBackup;
	
	private DateConverter dateConverter = new DateConverter();

	/**
	 * Configures the base grid: the facade that loads entities, Policy as the export bean class,
	 * and the session attribute name for grid preferences. The setFiltersFor methods write to the
	 * same name, so the two must stay equal.
	 */
	public PoliciesGridViewModel() {
		this.entityFacade = new PolicyFacade();
		this.exportBeanClass = Policy.class;
		this.preferencesSessionVariableName = "PoliciesSessionDataBean";
		iconURLConverter = new PolicyIconURLConverter();
	}

	@Override
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view){
    	// The three recognised values each write a policy-type filter into the session. They run
    	// before super.afterCompose so the filter is already stored when the base composition
    	// runs. Any other value, or no parameter, leaves the session filters untouched.
    	final String type = Executions.getCurrent().getParameter("filter");
    	if ("backup".equals(type)){
			setFiltersForBackupPolicies();
    	}
    	if ("restore".equals(type)){
    		setFiltersForRestorePolicies();
    	}
    	if ("logshipping".equals(type)){
			setFiltersForLogShippingPolicies();
    	}
		super.afterCompose(view);
    }
	
	public PolicyIconURLConverter getIconURLConverter() {
		return iconURLConverter;
	}

	public void setIconURLConverter(PolicyIconURLConverter iconURLConverter) {
		this.iconURLConverter = iconURLConverter;
	}

	/**
	 * Returns list of filters for policies.
	 * 
	 * @return filters
	 */
	@Override
	protected ListModelList<Filter> getFiltersDefinition() {
		// Appends to the base definitions, in this order: a status filter with seven options, a
		// type filter with three options, then seven filters with no predefined children.
		ListModelList<Filter> filtersDefinition = super.getFiltersDefinition();

		Filter filter = new PolicyFilter(PoliciesFilters.STATUS);
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.STATUS_WAIT));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.STATUS_FAILED));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.STATUS_MISSED));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.STATUS_SKIPPED));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.STATUS_CANCELLED));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.STATUS_COMPLETED_WITH_WARNINGS));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.STATUS_SUCCEEDED));
		
		filtersDefinition.add(filter);

		filter = new PolicyFilter(PoliciesFilters.TYPE);
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.TYPE_BACKUP));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.TYPE_RESTORE));
		filter.addFilterChild(new PolicyFilterChild(PoliciesOptionFilterValues.TYPE_LOG_SHIPPING));
		filtersDefinition.add(filter);

		filter = new PolicyFilter(PoliciesFilters.NAME);
		filtersDefinition.add(filter);
		filter = new PolicyFilter(PoliciesFilters.DBS_COVERED);
		filtersDefinition.add(filter);
		filter = new PolicyFilter(PoliciesFilters.INSTANCES_COVERED);
		filtersDefinition.add(filter);
		filter = new PolicyFilter(PoliciesFilters.LAST_OPS);
		filtersDefinition.add(filter);
		filter = new PolicyFilter(PoliciesFilters.LAST_OPS_WITH_FAIL);
		filtersDefinition.add(filter);
		filter = new PolicyFilter(PoliciesFilters.INSTANCE);
		filtersDefinition.add(filter);
		filter = new PolicyFilter(PoliciesFilters.DATABASE);
		filtersDefinition.add(filter);

		return filtersDefinition;
	}

	/**
	 * Remove selection on grid
	 */
	@Override
	protected void clearSelection() {
		// Empties the selection and the header checkbox, then posts a change for each derived flag
		// so the binder re-reads the getters. Those getters recompute from the now-empty set; for
		// example, isEditLinkDisabled then returns true and isCanAction returns false.
		pickedPolicySet.clear();
		setCheckedAll(false);
		BindUtils.postNotifyChange(null, null, this, "editLinkDisabled");
		BindUtils.postNotifyChange(null, null, this, "log");
		BindUtils.postNotifyChange(null, null, this, "backup");
		BindUtils.postNotifyChange(null, null, this, "restore");
		BindUtils.postNotifyChange(null, null, this, "fullBackup");
		BindUtils.postNotifyChange(null, null, this, "diffBackup");
		BindUtils.postNotifyChange(null, null, this, "logBackup");
		BindUtils.postNotifyChange(null, null, this, "canProperties");
		BindUtils.postNotifyChange(null, null, this, "canRemove");
		BindUtils.postNotifyChange(null, null, this, "canAction");
		BindUtils.postNotifyChange(null, null, this, "checkedAll");
	}

	@Override
	protected CommonGridViewReport makeCommonGridViewReport() {
		// The report takes its rows from the current entitiesModel at the moment it is built.
		PoliciesGridViewReport policiesGridViewReport = new PoliciesGridViewReport("Policies",
				"", "Policies Summary");
		policiesGridViewReport.setDataMapForListInstance(this.entitiesModel);
		return policiesGridViewReport;
	}

	@Override
	protected void setTotalRowsLabelValue() {
		// Does nothing until the model is loaded. The singular message key is used only for
		// exactly one row; zero rows and two or more rows use the plural key.
		if (entitiesModel != null) {
			int totalRows = entitiesModel.getSize();
			lbTotalRows = totalRows == 1
					? ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agent", totalRows)
					: ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agents", totalRows);
		}
	}

	public boolean isCanRemove() {
		// True whenever the pick count is not exactly one and false for a single pick; for
		// example, 0 or 3 picked give true, and 1 picked gives false.
		if (pickedPolicySet.size() != 1) {
			canRemove = true;
		} else {
			canRemove = false;
		}
		return canRemove;
	}

	public boolean isCanAction() {
		// True for one or more picked policies, false when none are picked.
		if (pickedPolicySet.size() >= 1) {
			canAction = true;
		} else {
			canAction = false;
		}
		return canAction;
	}

	public boolean isCanProperties() {
		// False only for exactly one picked policy; 0 or 2 picked give true.
		if (pickedPolicySet.size() == 1) {
			canProperties = false;
		} else {
			canProperties = true;
		}
		return canProperties;
	}

	public boolean isEditLinkDisabled() {
		// False only when exactly one policy is picked, so edit needs a single selection to be
		// enabled.
		if (pickedPolicySet.size() == 1) {
			editLinkDisabled = false;
		} else {
			editLinkDisabled = true;
		}
		return editLinkDisabled;
	}

	public boolean isCheckedAll() {
		return checkedAll;
	}

	public void setCheckedAll(boolean checkedAll) {
		this.checkedAll = checkedAll;
	}

	public Set<Policy> getPickedPolicySet() {
		return pickedPolicySet;
	}

	/**
	 * Replaces the set reference. doCheck, clearSelection and the commands then mutate the
	 * supplied set in place, so it must be mutable.
	 */
	public void setPickedPolicySet(Set<Policy> pickedPolicySet) {
		this.pickedPolicySet = pickedPolicySet;
	}

	public boolean isDeletePolicy() {
		return deletePolicy;
	}

	public void setDeletePolicy(boolean deletePolicy) {
		this.deletePolicy = deletePolicy;
	}

	public boolean isProceedWithDisablePolicies() {
		return proceedWithDisablePolicies;
	}

	public void setProceedWithDisablePolicies(boolean proceedWithDisablePolicies) {
		this.proceedWithDisablePolicies = proceedWithDisablePolicies;
	}

	public boolean isDiffBackup() {
		return diffBackup;
	}

	public void setDiffBackup(boolean diffBackup) {
		this.diffBackup = diffBackup;
	}

	public boolean isLogBackup() {
		return logBackup;
	}

	public void setLogBackup(boolean logBackup) {
		this.logBackup = logBackup;
	}

	public boolean isFullBackup() {
		return fullBackup;
	}

	public void setFullBackup(boolean fullBackup) {
		this.fullBackup = fullBackup;
	}

	/**
	 * These setters store a value that the matching getter overwrites on its next call, because
	 * every getter recomputes from the selection.
	 */
	public void setLog(boolean log) {
		this.log = log;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}

	public void setRestore(boolean restore) {
		this.restore = restore;
	}

	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}

	public void setCanAction(boolean canAction) {
		this.canAction = canAction;
	}

	public void setEditLinkDisabled(boolean editLinkDisabled) {
		this.editLinkDisabled = editLinkDisabled;
	}

	public void setCanProperties(boolean canProperties) {
		this.canProperties = canProperties;
	}

	/**
	 * Open dialog "Add instance".
	 */
	@Command("openAddInstanceDialog")
	public void openAddInstanceDialog() {
		// If a component with id addInstanceWizard is already on the desktop, the method returns
		// so that a second wizard is not created.
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "addInstanceWizard") != null) {
			return;
		}
		Window window = (Window) Executions.createComponents("~./sqlsafe/parts/dialogs/addInstance.zul", null, null);
		window.doHighlighted();
	}

	@Command("openPolicyWizard")
	public void openPolicyWizard(@BindingParam("policy") Policy policy,String typeOfWizard){
		// typeOfWizard has no binding annotation, so a null value defaults to "edit". The policy
		// type string is parsed with Integer.valueOf, which throws NumberFormatException for
		// non-numeric text, and is compared with each PolicyType id. A type matching none of the
		// three ids opens no dialog.
		if(typeOfWizard==null) typeOfWizard = "edit";
    	if(Integer.valueOf(policy.getPolicy()) == PolicyType.LOG_SHIPPING.getId()){
			subscribeForRefreshEntitiesList();
    		LogShippingPolicyDialog.show(policy.getPolicyIdentity(),this,typeOfWizard);
    	}
    	if(Integer.valueOf(policy.getPolicy()) == PolicyType.BACKUP.getId()){
			subscribeForRefreshEntitiesList();
    		BackupPolicyDialog.show(policy.getPolicyIdentity(),this,typeOfWizard);
    	}
    	if(Integer.valueOf(policy.getPolicy()) == PolicyType.RESTORE.getId()){
			subscribeForRefreshEntitiesList();
    		RestorePolicyDialog.show(policy.getPolicyIdentity(),this,typeOfWizard);
    	}
    }

	public void openPolicyWizardOnSummeryStep(Policy policy, String typeOfWizard) {
		// Uses the same type dispatch as openPolicyWizard, but opens the summary step and does not
		// subscribe for refresh itself; openPolicyProperties subscribes before calling it.
		if (Integer.valueOf(policy.getPolicy()) == PolicyType.LOG_SHIPPING.getId()) {
			LogShippingPolicyDialog.showSummaryStep(policy.getPolicyIdentity(), this, typeOfWizard);
		}
		if (Integer.valueOf(policy.getPolicy()) == PolicyType.BACKUP.getId()) {
			BackupPolicyDialog.showSummaryStep(policy.getPolicyIdentity(), this, typeOfWizard);
		}
		if (Integer.valueOf(policy.getPolicy()) == PolicyType.RESTORE.getId()) {
			RestorePolicyDialog.showSummaryStep(policy.getPolicyIdentity(), this, typeOfWizard);
		}
	}
	
	@Command
	@NotifyChange({ "pickedPolicySet", "canRemove", "canProperties", "canAction", "checkedAll", "editLinkDisabled", "log", "backup", "restore", "fullBackup", "logBackup", "diffBackup"})
	public void doCheck(@BindingParam("checked") boolean isPicked, @BindingParam("picked") Policy item) {
		// On tick, the sizes decide the header state; for example, with 5 rows and 4 already
		// picked, adding the fifth makes both sizes 5, so checkedAll becomes true. Unticking any
		// row always clears checkedAll.
		if (isPicked) {
			pickedPolicySet.add(item);
			if (entitiesModel.size() == pickedPolicySet.size()) {
				setCheckedAll(true);
			} else {
				setCheckedAll(false);
			}
		} else {
			pickedPolicySet.remove(item);
			setCheckedAll(false);
		}
		BindUtils.postNotifyChange(null, null, this, "log");
		BindUtils.postNotifyChange(null, null, this, "backup");
		BindUtils.postNotifyChange(null, null, this, "restore");
		BindUtils.postNotifyChange(null, null, this, "fullBackup");
		BindUtils.postNotifyChange(null, null, this, "diffBackup");
		BindUtils.postNotifyChange(null, null, this, "logBackup");
	}

	@Command
	@NotifyChange({ "pickedPolicySet", "canRemove", "canProperties", "canAction", "editLinkDisabled", "log", "backup",
			"restore", "fullBackup", "logBackup", "diffBackup" })
	public void selectAllCheckboxes(@BindingParam("checked") boolean checked) {

		// Runs doCheck for each row so the set and header state follow the same rules, then looks
		// up the row's checkbox by the id "policyCheckbox_" plus policyId among the grid's fellows
		// and sets it directly. A row whose checkbox isn't found changes only in the set. With
		// checked true, the last doCheck call leaves checkedAll true once the set size reaches the
		// row count.
		for (CommonGridEntity element : entitiesModel) {
			doCheck(checked, (Policy) element);
			Component checkbox = entitiesGrid
					.getFellowIfAny("policyCheckbox_" + ((Policy) element).getPolicyId());
			if (checkbox != null) {
				((Checkbox) checkbox).setChecked(checked);
			}
		}
		BindUtils.postNotifyChange(null, null, this, "log");
		BindUtils.postNotifyChange(null, null, this, "backup");
		BindUtils.postNotifyChange(null, null, this, "restore");
		BindUtils.postNotifyChange(null, null, this, "fullBackup");
		BindUtils.postNotifyChange(null, null, this, "diffBackup");
		BindUtils.postNotifyChange(null, null, this, "logBackup");
	}

	/**
	 * Show delete policy confirmation window.
	 */
	@Command
	@NotifyChange({"pickedPolicySet", "canRemove", "canProperties", "canAction", "editLinkDisabled", "log", "backup",
			"restore", "fullBackup", "logBackup", "diffBackup"})
	public void removeSelected() {
		
		// An empty selection shows an error box. Otherwise one picked policy is passed to the
		// confirmation dialog with this view model as listener, and removal happens only if
		// deletePolicy is true when show returns.
		if (this.pickedPolicySet == null || this.pickedPolicySet.isEmpty())
			WebUtil.showErrorBox("Choose policy to delete.");
		else {
			subscribeForRefreshEntitiesList();
			Policy policy = this.pickedPolicySet.iterator().next();
			DeletePolicyConfirmationViewModel.show(this, policy);
			if (!this.deletePolicy) {
				return;
			}
			removePolicies(policy);
		}
	}

	@Override
	public void proceedWithDisablePolicies(boolean proceedWithDisablePolicies) {
		// Listener callback from the disable confirmation dialog; disablePolicy reads the stored
		// value.
		this.proceedWithDisablePolicies = proceedWithDisablePolicies;
	}

	@Override
	public void setDeletePolicy(boolean deletePolicy, boolean deleteJobs) {
		// Listener callback from the delete confirmation dialog; it stores both choices for
		// removeSelected and removePolicies.
		this.deletePolicy = deletePolicy;
		this.deleteJobs = deleteJobs;
	}

	private void removePolicies(Policy policy) {
		// The service returns a GUID string. On success the selection is cleared, the cached flags
		// are recomputed (the return values are discarded), and the tasks dialog opens with that
		// GUID before the empty check below. A ServiceException shows an error and returns without
		// refreshing. An empty GUID shows an error; otherwise the grid reloads.
		String	policyGuid = "";
		try {
			policyGuid = ServiceFactoryProducer.getServiceFactory().getPoliciesService()
					.removePolicies(policy, deleteJobs);
			this.pickedPolicySet.clear();
			isCanRemove();
			isCanProperties();
			PolicyWizardTasksViewModel.showPolicyWizardTasksDialog(policyGuid);
		} catch (ServiceException e) {
			WebUtil.showErrorBox(new ServiceException(e.getMessage()), "Labels.sql-safe.policies.cant-remove");
			return;
		}
		if (policyGuid.isEmpty()) {
			WebUtil.showErrorBox(new ServiceException(policyGuid), "Labels.sql-safe.policies.cant-remove");
		} else {
			refreshEntitiesList();
		}
	}

	@Command("editPolicy")
	@NotifyChange({ "pickedPolicySet", "canRemove", "canAction", "canProperties", "checkedAll", "editLinkDisabled",
			"log", "backup", "restore", "fullBackup", "logBackup", "diffBackup" })
	public void editPolicy() {

		// Opens the wizard for one picked policy in edit mode, then clears the set so the next
		// action starts with nothing picked. With an empty set nothing happens.
		if (!this.pickedPolicySet.isEmpty()) {
			subscribeForRefreshEntitiesList();
			Policy policy = this.pickedPolicySet.iterator().next();
			openPolicyWizard(policy, "edit");
			pickedPolicySet.clear();
		}
	}

	@Command("copyPolicy")
	@NotifyChange({ "pickedPolicySet", "canRemove", "canAction", "canProperties", "checkedAll", "editLinkDisabled",
			"log", "backup", "restore", "fullBackup", "logBackup", "diffBackup" })
	public void copyPolicy() {

		// Same flow as editPolicy, but the wizard opens in copy mode.
		if (!this.pickedPolicySet.isEmpty()) {
			subscribeForRefreshEntitiesList();
			Policy policy = this.pickedPolicySet.iterator().next();
			openPolicyWizard(policy, "copy");
			pickedPolicySet.clear();
		}
	}

	@Command("disablePolicy")
	@NotifyChange({ "pickedPolicySet", "canRemove", "canAction", "canProperties", "checkedAll", "editLinkDisabled",
			"log", "backup", "restore", "fullBackup", "logBackup", "diffBackup" })
	public void disablePolicy() {
		String currentPolicyName = null;
		try {
			// An empty selection returns before any service call or subscription.
			if (this.pickedPolicySet.isEmpty()) {
				return;
			}
			subscribeForRefreshEntitiesList();
			List<DisableEnablePolicyModel> disableEnablePolicyModelList = new ArrayList<>();
			List<String> policyIds = new ArrayList<>();
			List<String> backupPolicyIds = new ArrayList<>();
			// Builds one model per picked policy with isEnabled false. policyIdentity is narrowed
			// with Long.intValue, which keeps only the low 32 bits. The ids of backup-type
			// policies are also collected for the restore-usage check.
			for (Policy currentPolicy : pickedPolicySet) {
				DisableEnablePolicyModel disableEnablePolicy = new DisableEnablePolicyModel();
				Long policyIdentity = currentPolicy.getPolicyIdentity();
				policyIds.add(currentPolicy.getPolicyId());
				disableEnablePolicy.setPolicyId(policyIdentity.intValue());
				int policyType = Integer.valueOf(currentPolicy.getPolicy());
				disableEnablePolicy.setPolicyType(policyType);
				if (PolicyType.BACKUP.getId() == policyType) {
					backupPolicyIds.add(currentPolicy.getPolicyId());
				}
				disableEnablePolicy.setIsEnabled(false);
				disableEnablePolicyModelList.add(disableEnablePolicy);
			}
			if (disableEnablePolicyModelList.isEmpty()) {
				return;
			}
			// Three outcomes follow. With no backup policy picked, everything is disabled at once.
			// If the service reports no usage (null or empty) for the picked backups, everything
			// is disabled at once. Otherwise confirmation is required. For example, picking one
			// restore and one backup policy sends one id to the usage check.
			if (backupPolicyIds.size() <= 0) {
				ServiceFactoryProducer.getServiceFactory().getPoliciesService()
						.disablePolicy(disableEnablePolicyModelList);
				refreshEntitiesList();
				clearSelection();
				return;
			}
			// Any ServiceException from the usage check or from disablePolicy goes to the catch
			// below; it shows an error box, and the grid is neither refreshed nor deselected.
			List<BackupPolicyUsage> allBackUpPolicyUsingRestore = ServiceFactoryProducer.getServiceFactory()
							.getPoliciesService().isBackUpPoliciesUsedByRestore(backupPolicyIds);
			// Backup policies not used by any restore policy need no confirmation
			if (allBackUpPolicyUsingRestore == null || allBackUpPolicyUsingRestore.isEmpty()) {
				ServiceFactoryProducer.getServiceFactory().getPoliciesService()
						.disablePolicy(disableEnablePolicyModelList);
				refreshEntitiesList();
				clearSelection();
				return;
			}
			// Disables all picked policies, not only the backups, if proceedWithDisablePolicies is
			// true when show returns; otherwise nothing changes and the selection is kept.
			DisablePolicyConfirmationViewModel.show(this);
			if (proceedWithDisablePolicies) {
				ServiceFactoryProducer.getServiceFactory().getPoliciesService()
						.disablePolicy(disableEnablePolicyModelList);
				refreshEntitiesList();
				clearSelection();
			} else {
				return;
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-disable");
		}

	}

	@Command("enablePolicy")
	@NotifyChange({ "pickedPolicySet", "canRemove", "canAction", "canProperties", "checkedAll", "editLinkDisabled",
			"log", "backup", "restore", "fullBackup", "logBackup", "diffBackup" })
	public void enablePolicy() {
		String currentPolicyName = null;
		try {
			List<DisableEnablePolicyModel> disableEnablePolicyModelList = new ArrayList<>();
			// Builds one model per picked policy with isEnabled true, narrowing the identity with
			// intValue. Unlike disablePolicy, there is no usage check or confirmation, and an
			// empty selection silently does nothing.
			if (!this.pickedPolicySet.isEmpty()) {
				for (Policy currentPolicy : pickedPolicySet) {
					DisableEnablePolicyModel disableEnablePolicy = new DisableEnablePolicyModel();
					Long policyIdentity = currentPolicy.getPolicyIdentity();
					disableEnablePolicy.setPolicyId(policyIdentity.intValue());
					disableEnablePolicy.setPolicyType(Integer.valueOf(currentPolicy.getPolicy()));
					disableEnablePolicy.setIsEnabled(true);
					disableEnablePolicyModelList.add(disableEnablePolicy);
				}
			}
			if (!disableEnablePolicyModelList.isEmpty()) {
				ServiceFactoryProducer.getServiceFactory().getPoliciesService()
						.enablePolicy(disableEnablePolicyModelList);
				// The grid reloads before the selection is cleared; clearSelection then posts the
				// flag notifications.
				refreshEntitiesList();
				clearSelection();
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-enable");
		}
	}

	@Command("runPolicy")
	@NotifyChange({ "pickedPolicySet", "canRemove", "canAction", "canProperties", "checkedAll", "editLinkDisabled",
			"log", "backup", "restore", "fullBackup", "logBackup", "diffBackup" })
	public void runPolicy() {
	}

	@Command("openPolicyProperties")
	@NotifyChange({ "pickedPolicySet", "canRemove", "canAction", "canProperties", "checkedAll", "editLinkDisabled",
		"log", "backup", "restore", "fullBackup", "logBackup", "diffBackup" })
	public void openPolicyProperties() {

		// Opens the summary step in edit mode for one picked policy, then clears the set; an empty
		// set does nothing.
		if (!this.pickedPolicySet.isEmpty()) {
			subscribeForRefreshEntitiesList();
			Policy policy = this.pickedPolicySet.iterator().next();
			openPolicyWizardOnSummeryStep(policy, "edit");
			pickedPolicySet.clear();
		}
	}

	@Command
	public void createLogShippingPolicy() {
		// The create commands pass a null identity and "create" to the dialog after subscribing,
		// so a refresh event from the dialog reloads the grid.
		subscribeForRefreshEntitiesList();
		LogShippingPolicyDialog.show(null, this, "create");
	}

	@Command
	public void createRestorePolicy() {
		subscribeForRefreshEntitiesList();
		RestorePolicyDialog.show(null, this, "create");
	}

	@Command
	public void createBackupPolicy() {
		subscribeForRefreshEntitiesList();
		BackupPolicyDialog.show(null, this, "create");
	}

	@Override
	public void onCancel() {
		// Wizard listener callback: cancel only resets the header checkbox and re-notifies the
		// existing model without reloading it.
		setCheckedAll(false);
		BindUtils.postNotifyChange(null, null, this, "entitiesModel");
	}

	@Override
	public void onFinish() {
		// Wizard listener callback: finish resets the header checkbox and reloads the grid from
		// the facade.
		setCheckedAll(false);
		refreshEntitiesList();
	}

	public boolean isDeleteJobs() {
		return deleteJobs;
	}

	public void setDeleteJobs(boolean deleteJobs) {
		this.deleteJobs = deleteJobs;
	}

	public void subscribeForRefreshEntitiesList() {
		// Looks up the queue in session scope, creating it if absent. Each call subscribes a new
		// anonymous listener, so a single published event runs refreshEntitiesList once for every
		// subscription made so far.
		EventQueue<Event> eq = EventQueues.lookup(REFRESH_ENTITIES_LIST, EventQueues.SESSION, true);
		if (eq != null) {
			eq.subscribe(new EventListener<Event>() {
				public void onEvent(Event arg) throws Exception {
					refreshEntitiesList();

				}
			});
		}
	}

	public void setFiltersForBackupPolicies() {
		// Stores one filter entry, the type column id mapped to the backup option's integer as a
		// string, under the same session name the constructor gives the base grid.
		FilterData filterData = new FilterData();
		filterData.put(PoliciesColumns.POLICY_TYPE.getColumnId(), String.valueOf(PoliciesOptionFilterValues.TYPE_BACKUP.getIntValue()));
		PreferencesUtil.getInstance().setGridFilterPreferencesInSession("PoliciesSessionDataBean", filterData);
	}

	public void setFiltersForRestorePolicies() {
		// Same as the backup variant, using the restore option value.
		FilterData filterData = new FilterData();
		filterData.put(PoliciesColumns.POLICY_TYPE.getColumnId(), String.valueOf(PoliciesOptionFilterValues.TYPE_RESTORE.getIntValue()));
		PreferencesUtil.getInstance().setGridFilterPreferencesInSession("PoliciesSessionDataBean", filterData);
	}

	public void setFiltersForLogShippingPolicies() {
		// Same as the backup variant, using the log shipping option value.
		FilterData filterData = new FilterData();
		filterData.put(PoliciesColumns.POLICY_TYPE.getColumnId(), String.valueOf(PoliciesOptionFilterValues.TYPE_LOG_SHIPPING.getIntValue()));
		PreferencesUtil.getInstance().setGridFilterPreferencesInSession("PoliciesSessionDataBean", filterData);
	}

	@Command("runPolicyBackupFull")
	public void runPolicyBackupFull(){
		try {
			// Runs one picked policy with backup type 0 and log policy type -1. iterator().next()
			// throws NoSuchElementException on an empty set, and only ServiceException is caught
			// here.
			Policy p = this.pickedPolicySet.iterator().next();
			RunPolicyModel run = new RunPolicyModel();
			run.setPolicyId(p.getPolicyIdentity().intValue());
			run.setPolicyType(new Integer(p.getPolicy()));
			run.setBackupType(0);
			run.setLogPolicyType(-1);
			ServiceFactoryProducer.getServiceFactory().getPoliciesService().runPolicies(run);
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-run");
		}
	}

	@Command("runPolicyBackupDifferential")
	public void runPolicyBackupDifferential(){
		try {
			// Same as runPolicyBackupFull except that backup type is 1.
			Policy p = this.pickedPolicySet.iterator().next();
			RunPolicyModel run = new RunPolicyModel();
			run.setPolicyId(p.getPolicyIdentity().intValue());
			run.setPolicyType(new Integer(p.getPolicy()));
			run.setBackupType(1);
			run.setLogPolicyType(-1);
			ServiceFactoryProducer.getServiceFactory().getPoliciesService().runPolicies(run);
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-run");
		}
	}

	@Command("runPolicyBackupLog")
	public void runPolicyBackupLog(){
		try {
			// Same as runPolicyBackupFull except that backup type is 2.
			Policy p = this.pickedPolicySet.iterator().next();
			RunPolicyModel run = new RunPolicyModel();
			run.setPolicyId(p.getPolicyIdentity().intValue());
			run.setPolicyType(new Integer(p.getPolicy()));
			run.setBackupType(2);
			run.setLogPolicyType(-1);
			ServiceFactoryProducer.getServiceFactory().getPoliciesService().runPolicies(run);
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-run");
		}
	}

	@Command("runPolicyLogRestore")
	public void runPolicyLogRestore(){
		try {
			// Sends backup type -1 with log policy type 1; an empty selection fails as in
			// runPolicyBackupFull.
			Policy p = this.pickedPolicySet.iterator().next();
			RunPolicyModel run = new RunPolicyModel();
			run.setPolicyId(p.getPolicyIdentity().intValue());
			run.setPolicyType(new Integer(p.getPolicy()));
			run.setBackupType(-1);
			run.setLogPolicyType(1);
			ServiceFactoryProducer.getServiceFactory().getPoliciesService().runPolicies(run);
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-run");
		}
	}

	@Command("runPolicyLogBackUp")
	public void runPolicyLogBackUp(){
		try {
			// Sends backup type -1 with log policy type 0.
			Policy p = this.pickedPolicySet.iterator().next();
			RunPolicyModel run = new RunPolicyModel();
			run.setPolicyId(p.getPolicyIdentity().intValue());
			run.setPolicyType(new Integer(p.getPolicy()));
			run.setBackupType(-1);
			run.setLogPolicyType(0);
			ServiceFactoryProducer.getServiceFactory().getPoliciesService().runPolicies(run);
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-run");
		}
	}

	@Command("runPolicyRestore")
	public void runPolicyRestore(){
		try {
			// Sends -1 for both backup type and log policy type.
			Policy p = this.pickedPolicySet.iterator().next();
			RunPolicyModel run = new RunPolicyModel();
			run.setPolicyId(p.getPolicyIdentity().intValue());
			run.setPolicyType(new Integer(p.getPolicy()));
			run.setBackupType(-1);
			run.setLogPolicyType(-1);
			ServiceFactoryProducer.getServiceFactory().getPoliciesService().runPolicies(run);
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-run");
		}
	}

	public boolean isLog() {
		// When exactly one picked policy is an enabled log-shipping policy, log becomes true and
		// every other type flag is cleared. When the count isn't one, log becomes false. When one
		// policy is picked but it is another type or disabled, log keeps whatever value it last
		// held.
		if (this.pickedPolicySet.size() == 1) {
			Policy p = this.pickedPolicySet.iterator().next();
			if (Integer.valueOf(p.getPolicy()) == PolicyType.LOG_SHIPPING.getId() && p.isEnabled()) {
				log = true;
				backup = false;
				restore = false;
				fullBackup = false;
				logBackup = false;
				diffBackup = false;
			}
		} else
			log = false;
		return log;
	}

	public boolean isBackup() {
		// For a single enabled backup policy, each call fetches the backup policy details from the
		// service. A sub-flag is true only when its options object is non-null and enabled; for
		// example, null diff options make diffBackup false.
		if (this.pickedPolicySet.size() == 1) {
			Policy p = this.pickedPolicySet.iterator().next();
			if (Integer.valueOf(p.getPolicy()) == PolicyType.BACKUP.getId() && p.isEnabled()) {
				backup = true;
				restore = false;
				log = false;
				try {
					BackupPolicyModel model = ServiceFactoryProducer.getServiceFactory().getPoliciesService()
							.getBackupPolicy(p.getPolicyIdentity());
					BackupOptions diffBackupOptions = model.getDiffBackupOptions();
					if (diffBackupOptions != null && diffBackupOptions.isEnabled()) {
						diffBackup = true;
					} else {
						diffBackup = false;
					}
					BackupOptions fullBackupOptions = model.getFullBackupOptions();
					if(fullBackupOptions != null && fullBackupOptions.isEnabled()){
						fullBackup = true;
					}else {
						fullBackup = false;
					}
					BackupOptions logBackupOptions = model.getLogBackupOptions();
					if (logBackupOptions != null && logBackupOptions.isEnabled()) {
						logBackup = true;
					} else {
						logBackup = false;
					}
				} catch (ServiceException e) {
					// On failure an error box is shown and false is returned, leaving the flags as
					// they stood before the fetch.
					WebUtil.showErrorBox(e, "Labels.sql-safe.policy-actions.failed-to-get-backup-policy-details");
					return false;
				}
			}
		} else {
			// With zero or several picked policies, backup and its three sub-flags are cleared;
			// log and restore are left to their own getters.
			backup = false;
			fullBackup = false;
			logBackup = false;
			diffBackup = false;
		}
		return backup;
	}

	public boolean isRestore() {
		// Mirrors isLog: a single enabled restore policy sets restore and clears all other flags,
		// and a pick count other than one clears restore.
		if (this.pickedPolicySet.size() == 1) {
			Policy p = this.pickedPolicySet.iterator().next();
			if (Integer.valueOf(p.getPolicy()) == PolicyType.RESTORE.getId() && p.isEnabled()) {
				restore = true;
				backup = false;
				fullBackup = false;
				logBackup = false;
				diffBackup = false;
				log = false;
			}
		} else
			restore = false;
		return restore;
	}

	/**
	 * The same DateConverter instance is returned on every call, for the view's date formatting.
	 */
	public DateConverter getDateConverter(){
		return this.dateConverter;
	}
}
