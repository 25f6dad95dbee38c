/*
 * Base for the backup policy wizard steps: it gives each step the shared BackupPolicyModel held by
 * the parent wizard and reads and writes the parent's native backup type flag. It also keeps a
 * per-step flag for agent validation and checks the SQL Server versions of the selected instances.
 * Steps are valid by default; subclasses override isValid to add their own checks.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps;

import com.ixleria.sqlsafe.data.SelectedInstance;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractStep;
import com.ixleria.sqlsafe.utils.VersionComparator;

import org.apache.commons.lang.StringUtils;

public abstract class BackupPolicyAbstractBaseStepViewModel extends AbstractStep<BackupPolicyDialog, BackupPolicyModel> {

	private boolean agentWasValidated;

	@Override
	public boolean isValid() {
		return true;
	}
	
	public BackupPolicyModel getEntity() {
		return getParentWizardViewModel().getWizardEntity();
	}

	public boolean isAgentWasValidated() {
		return agentWasValidated;
	}

	public void setAgentWasValidated(boolean agentWasValidated) {
		this.agentWasValidated = agentWasValidated;
	}
	
	public boolean isNativeBackupType() {
		return getParentWizardViewModel().isNativeBackupType();
	}

	public void setNativeBackupType(boolean nativeBackupType) {
		getParentWizardViewModel().setNativeBackupType(nativeBackupType);
	}

	/**
	 * Scans the selected instances and stops at the first one that makes the result true: either
	 * it has no version string, or the comparator returns false for its version against the given
	 * one. An empty selection returns false. For example, with instances whose versions are blank
	 * and another value, the blank one alone gives true.
	 */
	public boolean isSelectedServerVersionsLess(String version) {
		boolean isSelectedServerVersionsLess = false;
		VersionComparator versionComparator = new VersionComparator(true);
		for (SelectedInstance selectedInstance : getEntity().getSelectedInstances()) {
			if(StringUtils.isEmpty(selectedInstance.getSqlServerVersion())) {
				isSelectedServerVersionsLess = true;
				break;
			}
			isSelectedServerVersionsLess = !versionComparator.compareStringVersions(selectedInstance.getSqlServerVersion(), version);
			if(isSelectedServerVersionsLess) {
				break;
			}
		}
		return isSelectedServerVersionsLess;
	}
}
