package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.steps;

import com.ixleria.sqlsafe.data.dialogs.restore.DatabaseFileInfo;
import com.ixleria.sqlsafe.enumerations.DialogActionResult;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.DatabaseFileLocationsViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsWizardTab;
import com.ixleria.sqlsafe.ui.wizard.WizardTab;

import java.util.List;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.Command;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;

public class CreateAsStepViewModel extends AttachMultipleBackupsBaseStepViewModel implements DatabaseFileLocationsViewModel.DialogListener {

	/** The ZUL url. */
	public static final String ZUL_URL = "parts/dialogs/virtualDatabase/attachMultipleBackups/steps/createAsView.zul";

	/** The vdb name max length. */
	private static final String VDB_NAME_MAX_LENGTH = "128";
	
	/** The desc max length. */
	private static final String DESC_MAX_LENGTH = "1000";
	
	/** The vdb name text box id. */
	@Wire
	private Textbox vdbNameTextBoxId;
	

	/**
	 * Instantiates a new create as step view model.
	 */
	public CreateAsStepViewModel() {
		super();
	}

	/**
	 * Gets the vdb name.
	 *
	 * @return the vdb name
	 */
	public String getVdbName() {
		// This returns an empty string instead of null while the step has no wizard entity.
		if (getEntity() == null) {
			return "";
		}
		return getEntity().getDbName();
	}

	/**
	 * Sets the vdb name.
	 *
	 * @param vdbName the new vdb name
	 */
	public void setVdbName(String vdbName) {
		// The setters assume the entity exists and throw NullPointerException otherwise.
		getEntity().setDbName(vdbName);
	}

	/**
	 * Sets the description.
	 *
	 * @param desc the new description
	 */
	public void setDescription(String desc) {
		getEntity().setDescription(desc);
	}
	
	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		if (getEntity() == null) {
			return "";
		}
		return getEntity().getDescription();
	}
	

	/**
	 * Gets the vdb name max length.
	 *
	 * @return the vdb name max length
	 */
	public String getVdbNameMaxLength() {
		return VDB_NAME_MAX_LENGTH;
	}
	

	/**
	 * Gets the desc max length.
	 *
	 * @return the desc max length
	 */
	public String getDescMaxLength() {
		return DESC_MAX_LENGTH;
	}
	
	@Override
	public WizardTab getTab() {
		// A non-editable wizard shows this step as "create as", and an editable one shows it as
		// general properties. Both use tab position 3.
		if (getParentWizardViewModel() != null && !getParentWizardViewModel().isEditable()) {			
			return new AttachMultipleBackupsWizardTab(ELFunctions.getLabel("Labels.sql-safe.create-as"), this, 3);
		} else {
			return new AttachMultipleBackupsWizardTab(ELFunctions.getLabel("Labels.sql-safe.general-properties"), this, 3);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.ixleria.sqlsafe.ui.wizard.AbstractStep#getNextStepZul()
	 */
	@Override
	public String getNextStepZul() {
		return "parts/dialogs/virtualDatabase/attachMultipleBackups/steps/summaryView.zul";
	}

	/* (non-Javadoc)
	 * @see com.ixleria.sqlsafe.ui.wizard.AbstractStep#getTips()
	 */
	@Override
	public String getTips() {
		return ELFunctions.getLabel("Labels.sql-safe.create-as-tips");
	}
	
	@Override
	public void onShow(AttachMultipleBackupsModel wizardSaveEntity, boolean wasMovedForward) {
		super.onShow(wizardSaveEntity, wasMovedForward);
		// The save button stays hidden on this step.
		getParentWizardViewModel().getSaveButton().setVisible(false);
		// instanceName has no setter, so the binder is told to reread it each time the step is
		// shown. This picks up any change to the selected instance.
		BindUtils.postNotifyChange(null, null, this, "instanceName");
	}
	
	/**
	 * Gets the instance name.
	 *
	 * @return the instance name
	 */
	public String getInstanceName() {
		if (getEntity() != null && getEntity().getSelectedInstance() != null) {
			return getEntity().getSelectedInstance().getName();
		} else {
			return "";
		}
	}
	
	/**
	 * Shows dialog for database file locations.
	 */
	@Command
	public void onDatabaseFiles() {
		// Only the first entry of the backups info model is shown. This requires at least one
		// entry and a selected instance.
		DatabaseFileLocationsViewModel.show(this, getEntity().getBackupsInfoModel().get(0).getDatabaseFiles(), getEntity().getSelectedInstance().getInstanceId());

	}
	
	/* (non-Javadoc)
	 * @see com.ixleria.sqlsafe.ui.dialog.virtualDatabase.DatabaseFileLocationsViewModel.DialogListener#onDatabaseFileLocationsClosed(com.ixleria.sqlsafe.enumerations.DialogActionResult, java.util.List)
	 */
	@Override
	public void onDatabaseFileLocationsClosed(DialogActionResult dialogActionResult, List<DatabaseFileInfo> databaseFilesInfo) {
		// Any result other than OK leaves the files unchanged. The result is written back to the
		// same first entry that was shown.
		if (DialogActionResult.OK.equals(dialogActionResult)) {
			getEntity().getBackupsInfoModel().get(0).setDatabaseFiles(databaseFilesInfo);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.steps.AttachMultipleBackupsBaseStepViewModel#isValid()
	 */
	@Override
	public boolean isValid() {	
		// Whitespace-only names pass this check. A failure never returns false and instead throws
		// WrongValueException on the name textbox.
		if(getVdbName() != null && !getVdbName().isEmpty() ){
			return true;
		}
		throw new WrongValueException(vdbNameTextBoxId, ELFunctions.getMessage("Labels.sql-safe.enter-virtual-database-name"));
	}

	/**
	 * Checks if is vdb name read only.
	 *
	 * @return true, if is vdb name read only
	 */
	public boolean isVdbNameReadOnly() {
		if (getParentWizardViewModel() == null) {
			return false;
		}
		// In an editable wizard the name cannot be changed.
		return getParentWizardViewModel().isEditable();
	}

}
