/*
 * Holds the values the attach-multiple-backups wizard collects: the backup list model, the chosen
 * instance, the new database name and description, optional impersonation credentials and a
 * point-in-time selection. The point in time is either an LSN string or a date, and the two
 * setSelection overloads keep at most one of them set. Unknown JSON properties are ignored when
 * Jackson deserializes the model.
 */
package com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.ui.wizard.IWizardEntity;

import java.util.Date;

import org.zkoss.zul.ListModelList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachMultipleBackupsModel implements IWizardEntity {
    private ListModelList<BackupInfoBundle> backupsInfoModel;
    private ManagedInstance selectedInstance;
    /**
     * Name and description start as empty strings rather than null.
     */
    private String dbName = "";
    private String description = "";
    private String selectionLsn = null;
    private Date selectionDate = null;
    public String impersonationUserName;
    public String impersonationPassword;


    public String getImpersonationUserName() {
        return impersonationUserName;
    }

    public void setImpersonationUserName(String impersonationUserName) {
        this.impersonationUserName = impersonationUserName;
    }

    public String getImpersonationPassword() {
        return impersonationPassword;
    }

    public void setImpersonationPassword(String impersonationPassword) {
        this.impersonationPassword = impersonationPassword;
    }

    /**
     * A new ManagedInstance is created up front, so getSelectedInstance() is not null on a fresh
     * model.
     */
    public AttachMultipleBackupsModel() {
        this.selectedInstance = new ManagedInstance();
    }

    public ListModelList<BackupInfoBundle> getBackupsInfoModel() {
        return this.backupsInfoModel;
    }

    public void setBackupsInfoModel(ListModelList<BackupInfoBundle> backupsInfoModel) {
        this.backupsInfoModel = backupsInfoModel;
    }

    public ManagedInstance getSelectedInstance() {
        return this.selectedInstance;
    }

    public void setSelectedInstance(ManagedInstance selectedInstance) {
        this.selectedInstance = selectedInstance;
    }

    public String getDbName() {
        return this.dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelectedByLsn() {
        // True only when the last selection was a non-null LSN. With nothing selected, both fields
        // are null and this returns false, just as it does for a date selection.
        return selectionLsn != null;
    }

    public void setSelection(String lsn) {
        // Setting one form clears the other. For example, setSelection(date) after
        // setSelection(lsn) leaves the LSN null and isSelectedByLsn() false.
        this.selectionLsn = lsn;
        this.selectionDate = null;
    }

    public void setSelection(Date date) {
        this.selectionDate = date;
        this.selectionLsn = null;
    }

    public Date getSelectionDate() {
        return this.selectionDate;
    }

    public String getSelectionLsn() {
        return this.selectionLsn;
    }
}
