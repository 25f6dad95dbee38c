/*
 * Controls a dialog that sends a new computer name for the management service to the
 * administration service and refreshes repository preferences from the reply. doAfterCompose takes
 * the Computer and GeneralRepositoryPreferences objects passed as creation arguments and prefills
 * the name box. On a usable reply, save copies the returned connection and grooming settings into
 * the caller's preferences object and renames the caller's Computer, so the opener sees the change
 * through those shared objects. Any failure shows an error that names the entered computer, and
 * the window closes either way.
 */
package com.ixleria.sqlsafe.ui.admin.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.admin.Computer;
import com.ixleria.sqlsafe.data.admin.GeneralRepositoryPreferences;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ChangeComputerController extends SelectorComposer<Component> {

    private static final long serialVersionUID = 1L;
    private static final String COMPUTER = "computer";
    private static final String REPOSITORY_PREFERENCES = "repositoryPreferences";

    @Wire
    private Window changeComp;

    @Wire
    Textbox computerNameInput;

    protected Computer computer;
    protected GeneralRepositoryPreferences repositoryPreferences;

    public ChangeComputerController() {

    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Both arguments must be present; a missing computer fails two lines below, when its name
        // is read.
        computer = (Computer) Executions.getCurrent().getArg().get(COMPUTER);
        repositoryPreferences = (GeneralRepositoryPreferences) Executions.getCurrent().getArg().get(REPOSITORY_PREFERENCES);
        computerNameInput.setValue(computer.getComputerName());

    }

    @Listen("onClick = #changeComputerCloseButton")
    public void close() {
        changeComp.detach();
    }

    @Listen("onClick = #changeComputerOkButton")
    public void save() {
        String computerName = computerNameInput.getValue();
        try {
            GeneralRepositoryPreferences entity = updateManagementServiceComputerName(computerName);
            // A reply lacking a database or a server counts as failure, and the throw routes it to
            // the same error box as service errors.
            if (entity != null && entity.getDatabase() != null && entity.getServer() != null) {
                repositoryPreferences.setServer(entity.getServer());
                repositoryPreferences.setDatabase(entity.getDatabase());
                repositoryPreferences.setUserName(entity.getUserName());
                repositoryPreferences.setPassword(entity.getPassword());
                repositoryPreferences.setSecurityModel(entity.getSecurityModel());
                repositoryPreferences.setRepositoryGroomingFull(entity.getRepositoryGroomingFull());
                repositoryPreferences.setRepositoryGroomingDiff(entity.getRepositoryGroomingDiff());
                repositoryPreferences.setRepositoryGroomingTLog(entity.getRepositoryGroomingTLog());
                repositoryPreferences.setRepositoryGroomingFile(entity.getRepositoryGroomingFile());
                repositoryPreferences.setRepositoryGroomingRestore(entity.getRepositoryGroomingRestore());
                computer.setComputerName(computerNameInput.getValue());
            } else {
                throw ServiceException.errorDuringGettingData();
            }
        } catch (Exception e) {
            WebUtil.showErrorBox(ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-repo-dialog-title"), ELFunctions.getMessage("Labels.sql-safe-admin.general-pref-repo-management-service-contact-failed") + " " + computerNameInput.getValue());
        }
        // Detach runs after both success and failure, so the dialog never stays open for a retry.
        changeComp.detach();
    }

    /**
     * Service errors are printed and a freshly constructed preferences object is returned instead,
     * which leaves the field checks in save to decide whether the reply is usable.
     */
    public GeneralRepositoryPreferences updateManagementServiceComputerName(String computerName) {
        GeneralRepositoryPreferences response = new GeneralRepositoryPreferences();
        try {
            response = ServiceFactoryProducer.getServiceFactory().getAdministrationService().updateManagementServiceComputerName(computerName);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Uses the same fallback as updateManagementServiceComputerName: on a service error, the
     * default-constructed object is returned.
     */
    public GeneralRepositoryPreferences getGeneralRepositoryPreferences() {
        GeneralRepositoryPreferences entity = new GeneralRepositoryPreferences();
        try {
            entity = ServiceFactoryProducer.getServiceFactory().getAdministrationService().getGeneralRepositoryPreferences();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
