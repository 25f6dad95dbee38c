/*
 * Lets the user enter one multi-instance licence key and registers it with the management service
 * in two steps. The service first checks the key and may return refusal text, and only a key with
 * no refusal is sent to be added. Each outcome is shown in a message box. Only a successful add
 * closes the window through onClose, while the Close button removes it without that event.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.common.rest.KeyValue;
import com.ixleria.sqlsafe.data.admin.license.MultiInstanceKeys;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.service.AdministrationService;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.Arrays;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller of addLicenceKeyDialog.zul, the child of the multi-instance licence dialog: validates the typed key and
 * adds it. An added key closes the window with an onClose event, on which the parent dialog reloads.
 */
public class AddLicenceKeyController extends SelectorComposer<Component> {

	private static final long serialVersionUID = 1L;

	@Wire
	private Window addLicenceKey;
	@Wire
	private Textbox licenceKeyTextbox;

	@Listen("onClick = #addLicenceKeyOkButton")
	public void add() {
		// A null value is treated as empty and surrounding spaces are removed, so a key of only
		// spaces is rejected below.
		String key = licenceKeyTextbox.getValue() == null ? "" : licenceKeyTextbox.getValue().trim();
		if (key.isEmpty()) {
			// Throwing marks the textbox with the message and stops before any service call.
			throw new WrongValueException(licenceKeyTextbox, ELFunctions.getLabel("Labels.sql-safe-admin.license-key-must-be-specified"));
		}
		// The key goes as a single pair with an empty second part, and the same list is used for
		// both checking and adding.
		List<KeyValue> keys = Arrays.asList(new KeyValue(key, ""));
		AdministrationService administrationService = ServiceFactoryProducer.getServiceFactory().getAdministrationService();
		try {
			// Any non-empty text counts as a refusal; it is shown as the message with an empty
			// title, and the window stays open for another try.
			String refusal = administrationService.validateMultiInstanseLicenseKeys(keys);
			if (refusal != null && !refusal.isEmpty()) {
				WebUtil.showErrorBoxWithCustomTitleAndMessage("", refusal);
				return;
			}
			if (administrationService.addMultiInstanceLicenseKey(new MultiInstanceKeys(keys, false))) {
				WebUtil.showSuccessBox("Labels.sql-safe-admin.license-key-added");
				Events.sendEvent(Events.ON_CLOSE, addLicenceKey, null);
			} else {
				// The check passed but the service reported the key as not added; the window stays
				// open.
				WebUtil.showErrorBox("Labels.sql-safe-admin.license-key-valid-not-added");
			}
		} catch (ServiceException e) {
			WebUtil.showErrorBox(e, "Labels.sql-safe-admin.rest-exception");
		}
	}

	@Listen("onClick = #addLicenceKeyCloseButton")
	public void close() {
		addLicenceKey.detach();
	}
}
