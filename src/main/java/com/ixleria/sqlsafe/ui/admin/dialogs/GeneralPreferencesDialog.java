/*
 * Opens the general preferences page as a highlighted modal window, passing the calling link under
 * GENERAL_PREFERENCES_LINK for the page's composer to read.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.A;
import org.zkoss.zul.Window;

public class GeneralPreferencesDialog {
	private static final String ZUL_FILE = "~./sqlsafe/parts/admin/dialogs/generalPreferencesDialog.zul";
	public static final String GENERAL_PREFERENCES_LINK = "general_preferences_link";
	
	public void showDialogbox(A configureGeneralPreferencesLink){
		Map<String, Object> args = new HashMap<>();
		args.put(GENERAL_PREFERENCES_LINK, configureGeneralPreferencesLink);
		Window window = (Window) Executions.createComponents(ZUL_FILE, null, args);
		window.doHighlighted();
	}
}
