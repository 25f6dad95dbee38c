/*
 * Wizard tab for the restore-policy wizard that uses a width of 150px unless a width is passed in;
 * the two-argument constructor also passes order -1.
 */
package com.ixleria.sqlsafe.ui.dialog.restorePolicy;

import com.ixleria.sqlsafe.ui.wizard.IStep;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;

public class RestorePolicyWizardTab extends WizardTab {

	private static final String WIDTH = "150px";
	
	public RestorePolicyWizardTab(String name, IStep owner, int order) {
		super(name, owner, order, WIDTH);
	}

	public RestorePolicyWizardTab(String name, IStep owner, int order, String width) {
		super(name, owner, order, width);
	}

	public RestorePolicyWizardTab(String name, IStep owner) {
		super(name, owner, -1, WIDTH);
	}

}
