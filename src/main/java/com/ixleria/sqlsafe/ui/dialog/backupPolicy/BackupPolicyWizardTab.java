package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import com.ixleria.sqlsafe.ui.wizard.IStep;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;

/**
 * This is a helper class specifically for Backup Policy dialog,
 * which sets width to "150px" by default.
 */
public class BackupPolicyWizardTab extends WizardTab {

	/**
	 * Default width used by the constructors that take no width.
	 */
	private static final String WIDTH = "150px";

	public BackupPolicyWizardTab(String label, IStep owner, int order) {
		super(label, owner, order, WIDTH);
	}

	public BackupPolicyWizardTab(String label, IStep owner, int order, String width) {
		super(label, owner, order, width);
	}

	/**
	 * Passes order -1 along with the default width.
	 */
	public BackupPolicyWizardTab(String label, IStep owner) {
		super(label, owner, -1, WIDTH);
	}

}
