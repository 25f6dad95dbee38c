/*
 * View model for the multi-instance license dialog, driven by ZK data binding. init loads the
 * license list from the administration service and resets the detail fields to a placeholder
 * label. The binder sets selectedRow through its setter; showDetails reads it to fill the details
 * and removeKey reads it to delete that key on the server and locally. saveKey downloads the list
 * as CSV. addKey opens a child dialog whose close event, depending on the license mode, either
 * reloads the list or reopens the license dialog.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.sqlsafe.data.admin.license.LicenseToken;
import com.ixleria.sqlsafe.data.admin.license.MultiInstanceLicense;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.service.AdministrationService;
import com.ixleria.sqlsafe.ui.admin.AdministrationComposer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.HashMap;

import org.zkoss.bind.BindUtils;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class MultiInstanceLicenseDialog {
	
	public static final String ZUL_FILE = "~./sqlsafe/parts/admin/dialogs/multiInstanceLicenseDialog.zul";
	public static final String CHILD_ZUL_FILE = "~./sqlsafe/parts/admin/dialogs/addLicenceKeyDialog.zul";
	public static final String MANAGE_LICENSE_LINK = "manage_license_link";
	
	/**
	 * Fetched once in init and reused by every command and by the child window's close listener.
	 */
	private AdministrationService administrationService;
	private String dialogHelpLink;
	private ListModelList<MultiInstanceLicense> licenseList;
	private MultiInstanceLicense selectedRow;
	private String licenseType;
	private String licenseExpires;
	private String licenseInstance;
	/**
	 * Placeholder label shown in the detail fields while no row's details are displayed; removeKey
	 * puts it back after a delete.
	 */
	private String licenseDetailsPlaceholder;
	private A manageLicenseLink;
	
	@Init
    public void init(Component comp) throws ServiceException {
		dialogHelpLink = "https://docs.product.example/x/OfgVBwI";
    	administrationService = ServiceFactoryProducer.getServiceFactory().getAdministrationService();
    	loadData();
    }
	
	/**
	 * Keeps the link passed under MANAGE_LICENSE_LINK; a null argument leaves the field unset.
	 */
	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view, 
			@ExecutionArgParam(MANAGE_LICENSE_LINK) A manageLicenseLink) {
		if (manageLicenseLink != null) {
			this.manageLicenseLink = manageLicenseLink;
		}
	}
	
	/**
	 * Static, so it can be called without an instance; the binder creates the view model when the
	 * page loads. The link is added to the arguments only when it is non-null.
	 */
	public static void showDialogbox(A manageLicenseLink){
		HashMap<String, Object> args = new HashMap<String, Object>();
		if (manageLicenseLink != null) {
			args.put(MANAGE_LICENSE_LINK, manageLicenseLink);
		}
		Window window = (Window) Executions.createComponents(ZUL_FILE, null, args);
		window.doHighlighted();
	}
	
	/**
	 * Replaces the model with a fresh list from the service. The explicit postNotifyChange lets
	 * the view refresh when this runs from the child window's listener instead of from a bound
	 * command.
	 */
	@NotifyChange("licenseList")
	private void loadData() throws ServiceException{
		licenseList = new ListModelList<MultiInstanceLicense>(administrationService.getMultiInstanceLicenseInfo());
		String label = ELFunctions.getLabel("Labels.sql-safe-admin.license-details-placeholder");
		licenseDetailsPlaceholder = label;
		licenseInstance = label;
		licenseExpires = label;
		licenseType = label;
		BindUtils.postNotifyChange(null, null, this, "licenseList");		
	}
	
	@Command
	@NotifyChange("licenseList")
	public void addKey(@BindingParam("comp") final Component currentWindow){
		// The child window is created inside the current window and gets no arguments.
		Window childWindow = (Window) Executions.createComponents(CHILD_ZUL_FILE, currentWindow, null);
		// The mode is asked from the service each time the child closes, so a key just added can
		// change which branch runs.
		childWindow.addEventListener("onClose", new EventListener<Event>() {

			@Override
			public void onEvent(Event event) throws Exception {
				// License mode 1 keeps this dialog open and reloads it; otherwise the license dialog is reopened
				if(administrationService.getLicenseMode() == 1) {
					loadData();
				}else {
					currentWindow.detach();
					new AdministrationComposer().onClickManageLicenseLink();
				}
				
			}
			
		});
		childWindow.doHighlighted();
	}
	
	@Command
	@NotifyChange({ "licenseList", "licenseType", "licenseExpires", "licenseInstance" })
	public void removeKey(){
		// Without a selection, the command does nothing.
		if(selectedRow == null) {
			return;
		}
		try{ 
			// The server delete happens first, and the row leaves the list model only if it
			// succeeds, because a ServiceException skips the rest of the block. Declining the
			// confirmation changes nothing.
			if(WebUtil.showConfirmationBoxWithIcon(
					ELFunctions.getMessage("Labels.sql-safe-admin.license-confirm-delete-key"), 
					ELFunctions.getMessage("Labels.sql-safe.warning"))){
					administrationService.deleteMultiInstanceLicenseKey(selectedRow.getLicenseId()); 
					licenseList.remove(selectedRow);
					licenseType = licenseDetailsPlaceholder;
					licenseExpires = licenseDetailsPlaceholder;
					licenseInstance = licenseDetailsPlaceholder;
					WebUtil.showSuccessBox("Labels.sql-safe-admin.license-key-deleted"); 
			}
		} catch(ServiceException e){
			WebUtil.showErrorBox(e, "Labels.sql-safe-admin.rest-exception");
			e.printStackTrace();
		} 
	}
	
	@Command
	public void saveKey(){
		try {
			// Writes a header line, then one "instance,key" line per row; for example, instance
			// SRV1 with key ABC-123 gives "SRV1,ABC-123".
			StringBuilder stringBuilder = new StringBuilder("Instance, License\n");
			for (MultiInstanceLicense license : licenseList) {
				stringBuilder.append(license.getInstanceName()+","+license.getLicenseKey()+"\n");
			}
			Filedownload.save(stringBuilder.toString(), "text/csv", "Licensed Instances");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Command
	@NotifyChange({"licenseType", "licenseExpires", "licenseInstance"})
	public void showDetails(){
		// Requires selectedRow to be set by the binder before this command runs.
		LicenseToken token = selectedRow.getToken();
		licenseType = token.getType();
		licenseExpires = token.getExpirationWithDaysRemaining();
		licenseInstance = token.getLimitAsString();
		
	}
	
	@Command
	public void close(@BindingParam("comp") Window x) {
        x.detach();
    }

	public String getDialogHelpLink() {
		return dialogHelpLink;
	}

	public void setDialogHelpLink(String dialogHelpLink) {
		this.dialogHelpLink = dialogHelpLink;
	}

	public ListModelList<MultiInstanceLicense> getLicenseList() {
		return licenseList;
	}

	public void setLicenseList(ListModelList<MultiInstanceLicense> licenseList) {
		this.licenseList = licenseList;
	}

	public MultiInstanceLicense getSelectedRow() {
		return selectedRow;
	}

	public void setSelectedRow(MultiInstanceLicense selectedRow) {
		this.selectedRow = selectedRow;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getLicenseExpires() {
		return licenseExpires;
	}

	public void setLicenseExpires(String licenseExpires) {
		this.licenseExpires = licenseExpires;
	}

	public String getLicenseInstance() {
		return licenseInstance;
	}

	public void setLicenseInstance(String licenseInstance) {
		this.licenseInstance = licenseInstance;
	}

	
	
}
