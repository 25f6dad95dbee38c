/*
 * Backs a ZK MVVM dialog for managing centralized license keys and choosing which instances hold a
 * license. init obtains the administration service and calls loadData, which pulls one license
 * snapshot from the server and derives the token rows, the set of licensed instances, and the
 * available and total counts with their display strings. The add and remove commands change keys
 * through the service and reload that snapshot when they succeed. checkAvaibleLicense recomputes
 * the counts locally as instances are ticked, and sendChekedInstances posts the chosen instance
 * ids with the backup-operations flag and closes the window. Integer.MAX_VALUE in
 * availableLicenses marks an unlimited pool, and several commands test for it before doing
 * arithmetic.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlsafe.data.admin.license.CentralizedLicense;
import com.ixleria.sqlsafe.data.admin.license.Instance;
import com.ixleria.sqlsafe.data.admin.license.LicenseToken;
import com.ixleria.sqlsafe.data.admin.license.UpdateCentralizedInstancesData;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.service.AdministrationService;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zhtml.Filedownload;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.A;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class CentralizedLicenseDialog {

	public static final String ZUL_FILE = "~./sqlsafe/parts/admin/dialogs/centralizedLicenseDialog.zul";
	public static final String MANAGE_LICENSE_LINK = "manage_license_link";

	private String dialogHelpLink;
	/**
	 * Server snapshot replaced by each loadData call; getInstances and the CSV export read its
	 * instance list directly.
	 */
	private CentralizedLicense license;
	private AdministrationService administrationService;
	/**
	 * Instances currently marked licensed: seeded from the server flags in loadData, edited
	 * through the binder setter, trimmed by checkAvaibleLicense and sent by sendChekedInstances.
	 */
	private Set<Instance> checkedLicenseSet;
	private String repositoryInstance;
	private boolean autoLicenseBackupOperations;

	private LicenseToken selectedRow;
	private List<LicenseToken> rows;

	/**
	 * Key text entered by the user; cleared after each reload and after a declined replacement.
	 */
	private String typedKey; 

	/**
	 * Integer.MAX_VALUE here means an unlimited pool, in which case the counts are not recomputed
	 * and a label is shown instead of a number.
	 */
	private int availableLicenses;
	/**
	 * Sum of the limits of non-expired tokens, set by countTotalLicenses; it is refreshed only
	 * when the pool is not unlimited.
	 */
	private int totalLicenses;

	private String availableLicensesString;
	private String totalLicensesString;

	private A manageLicenseLink;

	/**
	 * The service must be assigned before loadData runs, since loadData calls it straight away.
	 */
	@Init
	public void init(Component component) throws Exception {
		dialogHelpLink = "https://wiki.vendor.example/x/OfgVBwI";
		administrationService = ServiceFactoryProducer.getServiceFactory().getAdministrationService();
		loadData();
	}

	/**
	 * Receives the link that showDialogbox passes as an execution argument; a null argument leaves
	 * the field unchanged.
	 */
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component component,
			@ExecutionArgParam(MANAGE_LICENSE_LINK) A manageLicenseLink) {
		if (manageLicenseLink != null) {
			this.manageLicenseLink = manageLicenseLink;
		}
	}

	/**
	 * Rebuilds all derived state from one service call. Example: tokens with limits 10 (valid) and
	 * 5 (expired), with instance A licensed and B not, give two rows, checkedLicenseSet {A} and
	 * total 10; if the server reports 9 available, the available string is "9".
	 */
	@NotifyChange({ "checkedLicenseSet", "availableLicenses", "instances", "rows", "totalLicenses" })
	private void loadData() throws ServiceException {
		license = administrationService.getCentralizedLicenseInfo();
		rows = license.getTokens(); 
		checkedLicenseSet = new HashSet<Instance>();
		for (Instance instance : license.getInstances()) {
			if (instance.isLicensed()) {
				checkedLicenseSet.add(instance);
			}
		}
		availableLicenses = license.getAvailableLicenses();
		// An unlimited pool shows the same label for both available and total, and
		// countTotalLicenses is skipped.
		if (availableLicenses == Integer.MAX_VALUE) {
			availableLicensesString = totalLicensesString = ELFunctions.getLabel("Labels.sql-safe-admin.license-instances-unlimited");
		} else {
			availableLicensesString = String.valueOf(availableLicenses);
			countTotalLicenses();
		}
		repositoryInstance = license.getRepositoryInstance();
		autoLicenseBackupOperations = license.isAutoLicenseBackupOperations();
		typedKey = "";
	}

	/**
	 * Static entry point. The link goes into the argument map under MANAGE_LICENSE_LINK so
	 * afterCompose can pick it up, and doHighlighted shows the created window highlighted over the
	 * page.
	 */
	public static void showDialogbox(A manageLicenseLink) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(MANAGE_LICENSE_LINK, manageLicenseLink);
		Window window = (Window) Executions.createComponents(ZUL_FILE, null, args);
		window.doHighlighted();
	}

	@Command
	public void close(@BindingParam("comp") Window x) {
		x.detach();
	}

	/**
	 * Only instance ids travel to the server, together with the backup-operations flag; the window
	 * closes only when the service reports success.
	 */
	@Command
	public void sendChekedInstances(@BindingParam("comp") Window x) {
		Set<Integer> checkedInstances = new HashSet<Integer>();
		for (Instance instance : checkedLicenseSet) {
			checkedInstances.add(instance.getInstanceId());
		}
		try {
			if (administrationService.updateCentralizedLicenseInstance(new UpdateCentralizedInstancesData(checkedInstances, autoLicenseBackupOperations))) {
				x.detach();
			} else
				WebUtil.showErrorBox("Labels.sql-safe-admin.license-data-not-saved");
		} catch (ServiceException e) {
			// The server's own message is shown only when the cause chain holds three nested
			// RestException levels; a cause that is not a RestException is shown with the generic
			// rest-exception label.
			if (e.getCause() instanceof RestException) {
				if (e.getCause().getCause() instanceof RestException && e.getCause().getCause().getCause() instanceof RestException) {
					RestException ex = (RestException) e.getCause().getCause().getCause();
					WebUtil.showErrorBox(ex.getRestApiMessage());
				}
			} else {
				WebUtil.showErrorBox(e.getCause(), "Labels.sql-safe-admin.rest-exception");
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Exports one CSV line per instance after a fixed header, giving the name and then the
	 * licensed flag, e.g. "DB1,true"; any failure is only printed.
	 */
	@Command
	public void saveInstancesToFile() {
		List<Instance> instanses = license.getInstances();
		try {		
			StringBuilder stringBuilder = new StringBuilder("Instance, Licensed\n");
			for (Instance instance : instanses) {
				stringBuilder.append(instance.getInstanceName() + "," + instance.isLicensed() + "\n");
			}
			Filedownload.save(stringBuilder.toString(), "text/csv", "Licensed Instances");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validation returns an error text, which is shown as-is when non-empty. Adding an unlimited
	 * production key while other keys exist and the pool is still limited first asks for
	 * confirmation; declining clears the key and stops. A successful add reloads everything from
	 * the server.
	 */
	@Command
	@NotifyChange({ "rows", "typedKey", "totalLicensesString", "availableLicensesString", "instances"})
	public void addLicense() {
		try {
			String restResponse = administrationService.validateCentralizedLicenseKey(typedKey);
			if (!restResponse.equals("")) {
				WebUtil.showErrorBoxWithCustomTitleAndMessage("", restResponse);
				return;
			}
			LicenseToken newToken = administrationService.getLicenseToken(typedKey);
			if(newToken.getType().equals(ELFunctions.getLabel("Labels.sql-safe-admin.license-type-production")) 
				&& newToken.isUnlimited() 
				&& license.getTokens().size() > 0 
				&& availableLicenses != Integer.MAX_VALUE) {
				if(!WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Labels.sql-safe-admin.license-confirm-replace-key"), ELFunctions.getMessage("Labels.sql-safe.warning"))) {
					typedKey = "";
					return;
				}
			}
			if (administrationService.addCentralizedLicenseKey(typedKey)) {
				loadData();
				typedKey = "";
				WebUtil.showSuccessBox("Labels.sql-safe-admin.license-key-added");
			} else
				WebUtil.showErrorBox("Labels.sql-safe-admin.license-key-valid-not-added");
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe-admin.rest-exception");
			e.printStackTrace();
		}
	}

	/**
	 * Needs a selected row and refuses when fewer than two tokens exist, so the last key cannot be
	 * deleted here. A non-empty response from the delete call is treated as the error text.
	 */
	@Command
	@NotifyChange({ "rows", "totalLicensesString", "availableLicensesString", "instances" })
	public void removeLicense(@BindingParam("listbox") Listbox listbox) {
		if (null == selectedRow)
			return;
		if (license.getTokens().size() < 2) {
			WebUtil.showErrorBox("Labels.sql-safe-admin.license-cant-delete-last-key");
			return;
		}
		try {
			if(WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Labels.sql-safe-admin.license-confirm-delete-key"), ELFunctions.getMessage("Labels.sql-safe.warning"))) {
				String restResponse = administrationService.deleteCentralizedLicenseKey(selectedRow.getLicenseKey());
				if (restResponse.equals("")) {
					loadData();
					WebUtil.showSuccessBox("Labels.sql-safe-admin.license-key-deleted");
				} else {
					WebUtil.showErrorBoxWithCustomTitleAndMessage("", restResponse);
				}
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe-admin.rest-exception");
			e.printStackTrace();
		}
	}

	/**
	 * Runs after an instance is ticked or unticked. With total 5 and 7 checked, the error is shown
	 * and iteration removes entries until 5 remain; which ones go depends on the set's iteration
	 * order. With 3 checked, available becomes 5 - 3 = 2. An unlimited pool skips all of this.
	 */
	@Command
	@NotifyChange({ "checkedLicenseSet", "availableLicensesString" })
	public void checkAvaibleLicense(@BindingParam("selectedItem") Listitem selectedItem) {
		if (availableLicenses == Integer.MAX_VALUE) {
			return;
		}
		if (checkedLicenseSet.size() > totalLicenses) {
			WebUtil.showErrorBox(ELFunctions.getMessageWithParams("Labels.sql-safe-admin.license-not-enough-licenses", getTotalLicensesString()));
			Iterator<Instance> iterator = checkedLicenseSet.iterator();
			while (iterator.hasNext()) {
				iterator.next();
				if (checkedLicenseSet.size() > totalLicenses) {
					iterator.remove();
				} else {
					break;
				}
			}
			return;
		}
		availableLicenses = totalLicenses - checkedLicenseSet.size();
		availableLicensesString = String.valueOf(availableLicenses);
	}

	/**
	 * Expired tokens add nothing: limits 10 and 20, with the second one expired, give 10.
	 */
	private void countTotalLicenses() {
		totalLicenses = 0;
		for (LicenseToken token : rows) {
			if(!token.isExpired()){
				totalLicenses += token.getLimit();
			}
		}
		totalLicensesString = String.valueOf(totalLicenses);
	}

	// ------------ DATA BIND ------------
	public List<Instance> getInstances() {
		return license.getInstances();
	}

	public String getDialogHelpLink() {
		return dialogHelpLink;
	}

	public Set<Instance> getCheckedLicenseSet() {
		return checkedLicenseSet;
	}

	public void setCheckedLicenseSet(Set<Instance> checkedLicenseSet) {
		this.checkedLicenseSet = checkedLicenseSet;
	}

	public String getRepositoryInstance() {
		return repositoryInstance;
	}

	public boolean isAutoLicenseBackupOperations() {
		return autoLicenseBackupOperations;
	}

	public void setAutoLicenseBackupOperations(boolean autoLicenseBackupOperations) {
		this.autoLicenseBackupOperations = autoLicenseBackupOperations;
	}

	public List<LicenseToken> getRows() {
		return rows;
	}

	public void setRows(List<LicenseToken> rows) {
		this.rows = rows;
	}

	public LicenseToken getSelectedRow() {
		return selectedRow;
	}

	public void setSelectedRow(LicenseToken selectedRow) {
		this.selectedRow = selectedRow;
	}

	public String getTypedKey() {
		return typedKey;
	}

	public void setTypedKey(String typedKey) {
		this.typedKey = typedKey;
	}

	public String getAvailableLicensesString() {
		return availableLicensesString;
	}

	public void setAvailableLicensesString(String availableLicensesString) {
		this.availableLicensesString = availableLicensesString;
	}

	public String getTotalLicensesString() {
		return totalLicensesString;
	}

	public void setTotalLicensesString(String totalLicensesString) {
		this.totalLicensesString = totalLicensesString;
	}

}
