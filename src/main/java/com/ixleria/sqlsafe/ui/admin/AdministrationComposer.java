package com.ixleria.sqlsafe.ui.admin;

import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.ui.admin.dialogs.CentralizedLicenseDialog;
import com.ixleria.sqlsafe.ui.admin.dialogs.EmailNotificationSettingsDialog;
import com.ixleria.sqlsafe.ui.admin.dialogs.GeneralPreferencesDialog;
import com.ixleria.sqlsafe.ui.admin.dialogs.MultiInstanceLicenseDialog;
import com.ixleria.sqlsafe.ui.admin.dialogs.UserManagementDialog;
import com.ixleria.sqlsafe.utils.SQLSafeConstants;
import com.ixleria.sqlsafe.utils.WebUtil;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;

/**
 * Root composer of the administration page (admin.zul): each link opens its dialog and is passed to it.
 * The general preferences and manage users links stay disabled while their dialog is open (the dialogs re-enable them).
 */
public class AdministrationComposer extends SelectorComposer<Component> {

	private static final long serialVersionUID = 1L;

	@Wire
	private A generalPreferencesLink;
	@Wire
	private A manageUsersLink;
	@Wire
	private A notificationSettingsLink;
	@Wire
	private A manageLicenseLink;

	@Listen("onClick = #generalPreferencesLink")
	public void onClickGeneralPreferencesLink() {
		generalPreferencesLink.setDisabled(true);
		new GeneralPreferencesDialog().showDialogbox(generalPreferencesLink);
	}

	@Listen("onClick = #manageUsersLink")
	public void onClickManageUsersLink() {
		manageUsersLink.setDisabled(true);
		new UserManagementDialog().showDialogbox(null, manageUsersLink);
	}

	@Listen("onClick = #notificationSettingsLink")
	public void onClickNotificationSettingsLink() {
		new EmailNotificationSettingsDialog().show(notificationSettingsLink);
	}

	/**
	 * Opens the licence dialog of the management service's licence mode; also called on a new instance (no link).
	 */
	@Listen("onClick = #manageLicenseLink")
	public void onClickManageLicenseLink() {
		try {
			if (ServiceFactoryProducer.getServiceFactory().getAdministrationService().getLicenseMode() == SQLSafeConstants.MULTI_INSTANCE_LICENSE_MODEL) {
				MultiInstanceLicenseDialog.showDialogbox(manageLicenseLink);
			} else {
				CentralizedLicenseDialog.showDialogbox(manageLicenseLink);
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe-admin.rest-exception");
		}
	}
}
