/*
 * Serves as the shared base for the attach-multiple-backups wizard steps, which reach the wizard
 * model and the backup info list helper through the parent wizard view model and pass validation
 * unless they override it.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.steps;

import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.BackupInfoListHelper;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsDialog;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsModel;
import com.ixleria.sqlsafe.ui.wizard.AbstractStep;

public abstract class AttachMultipleBackupsBaseStepViewModel extends AbstractStep<AttachMultipleBackupsDialog, AttachMultipleBackupsModel> {

	public AttachMultipleBackupsBaseStepViewModel() {

	}

	@Override
	public String getHelpUrl() {
		return "https://wiki.ixleria.com/x/8R6LCQI";
	}

	@Override
	public boolean isValid() {
		// Steps without checks of their own never block moving on; subclasses override this to
		// validate their input.
		return true;
	}

	public AttachMultipleBackupsModel getEntity() {
		// Returns null until the step is attached to a wizard, so callers must handle null.
		if (getParentWizardViewModel() == null) {
			return null;
		} else {
			return getParentWizardViewModel().getWizardEntity();
		}
	}

	/**
	 * Gets the backup info helper.
	 *
	 * @return the backup info helper
	 */
	public BackupInfoListHelper getBackupInfoHelper() {
		// Unlike getEntity, this does not check for null, so call it only once the parent wizard
		// view model is set.
		return getParentWizardViewModel().getBackupInfoHelper();
	}
	
	/**
	 * Resets the backup info helper
	 */
	public BackupInfoListHelper resetBackupInfoHelper() {
		return getParentWizardViewModel().resetBackupInfoHelper();
	}

}
