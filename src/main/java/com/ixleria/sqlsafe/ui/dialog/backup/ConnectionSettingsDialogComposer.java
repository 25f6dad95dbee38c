/*
 * Backs a modal ZK dialog that edits the client connection details of a backup model: node name,
 * password, server address and port. doAfterCompose reads the model from the execution arguments
 * under the key backupModel, copies the four values into fields and binds them so the form opens
 * prefilled. On save the wired inputs are checked in a fixed order and written straight onto the
 * same model object before the dialog closes. Cancel closes it without writing.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.ui.dialog.ModalDialogTemplate;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ConnectionSettingsDialogComposer extends ModalDialogTemplate
{
    public static final long serialVersionUID = 1L;
    public static final String ZUL = "~./sqlsafe/parts/dialogs/backup/connectionSettingsDialog.zul";
    /**
     * Inclusive bounds for the port input: 999 and 32768 are rejected, while 1000 and 32767 pass.
     */
    public static final int MIN_SERVER_PORT = 1000;
    public static final int MAX_SERVER_PORT = 32767;
    private Backup backupModel;
    private String nodeName;
    private String nodePassword;
    private String nodeServerAddress;
    private int nodeServerPort;
    public AnnotateDataBinder binder = null;

    @Wire
    public Textbox nodeNameTextbox;

    @Wire
    public Textbox nodePasswordTextbox;

    @Wire
    public Textbox nodeServerAddressTextbox;

    @Wire
    public Intbox nodeServerPortIntbox;

    @Override
    public void doAfterCompose(Window comp) throws Exception
    {
        super.doAfterCompose(comp);
        dialogHelpLink.setHref("http://docs.vendor.example/display/SQLSAFE/Selecting+the+location+of+your+backup+files");

        Execution execution = Executions.getCurrent();
        // The caller must pass a Backup under this key, and this same instance is later changed in
        // place.
        backupModel = (Backup) execution.getArg().get("backupModel");

        nodeName = backupModel.getTsmClientOwnerName();
        nodePassword = backupModel.getTsmClientOwnerPassword();
        nodeServerAddress = backupModel.getTsmTcpServerAddress();
        nodeServerPort = backupModel.getTsmTcpPort();

        binder = new AnnotateDataBinder(comp);
        binder.bindBean("nodeName", nodeName);
        binder.bindBean("nodePassword", nodePassword);
        binder.bindBean("nodeServerAddress", nodeServerAddress);
        binder.bindBean("nodeServerPort", nodeServerPort);
        binder.loadAll();
    }

    @Listen("onClick = #saveConnectionSettingsButton")
    public void saveConfiguration(Event event)
    {
        // Checks run name, password, address, then port. The first failing one throws
        // WrongValueException tied to its component, which ZK shows next to that field, and
        // nothing is written to the model.
        if(nodeNameTextbox.getValue() != null && !nodeNameTextbox.getValue().trim().isEmpty())
        {
            if(nodePasswordTextbox.getValue() != null && !nodePasswordTextbox.getValue().trim().isEmpty())
            {
                if(nodeServerAddressTextbox.getValue() != null && !nodeServerAddressTextbox.getValue().trim().isEmpty())
                {
                    // An empty Intbox gives null, which fails here before any comparison unboxes
                    // it.
                    if(nodeServerPortIntbox.getValue() != null && nodeServerPortIntbox.getValue() >= MIN_SERVER_PORT && nodeServerPortIntbox.getValue() <= MAX_SERVER_PORT)
                    {
                        // Whitespace-only input is rejected above, but the values stored here are
                        // the untrimmed text as typed.
                        backupModel.setTsmClientOwnerName(nodeNameTextbox.getValue());
                        backupModel.setTsmClientOwnerPassword(nodePasswordTextbox.getValue());
                        backupModel.setTsmTcpServerAddress(nodeServerAddressTextbox.getValue());
                        backupModel.setTsmTcpPort(nodeServerPortIntbox.getValue());
                        Execution execution = Executions.getCurrent();
                        execution.getArg();
                        // The model is also set as an attribute on the dialog component before it
                        // detaches.
                        getSelf().setAttribute("backupModel", backupModel);
                        getSelf().detach();
                    }
                    else
                    {
                        throw new WrongValueException(nodeServerPortIntbox, ELFunctions.getMessage("Labels.sql-safe-backup.invalid-min-max-value-for-ports"));
                    }
                }
                else
                {
                    throw new WrongValueException(nodeServerAddressTextbox, ELFunctions.getMessage("Labels.sql-safe.cannot-be-empty"));
                }
            }
            else
            {
                throw new WrongValueException(nodePasswordTextbox, ELFunctions.getMessage("Labels.sql-safe.cannot-be-empty"));
            }
        }
        else
        {
            throw new WrongValueException(nodeNameTextbox, ELFunctions.getMessage("Labels.sql-safe.cannot-be-empty"));
        }
    }

    @Listen("onClick = #cancelConnectionSettingsButton")
    public void cancelConfiguration(Event event)
    {
        // Closes without writing, so the model keeps the values it arrived with.
        getSelf().detach();
    }
}
