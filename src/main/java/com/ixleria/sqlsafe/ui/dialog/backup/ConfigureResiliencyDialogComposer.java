/*
 * Backs a modal ZK dialog that edits the network retry settings of either a backup or a restore
 * model passed in through the execution arguments. doAfterCompose picks which model to use, copies
 * its three retry values into fields and binds them for display. saveConfiguration reads the three
 * wired spinners back into that same model and closes the dialog, while cancelConfiguration closes
 * it without writing. Changes land directly on the passed-in object, so the caller sees them once
 * the dialog detaches.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.ui.dialog.ModalDialogTemplate;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Window;

public class ConfigureResiliencyDialogComposer extends ModalDialogTemplate
{
    public static final long serialVersionUID = 1L;
    public static final String ZUL = "~./sqlsafe/parts/dialogs/backup/resiliencySettingsDialog.zul";
    public Restore restoreModel;
    public Backup backupModel;
    /**
     * Stays true unless the passed object is a Restore, and it then decides which model the save
     * handler writes to.
     */
    public boolean isForBackup = true;
    public long retrySeconds;
    public long retryInterval;
    public long totalRetryMinutes;
    private AnnotateDataBinder binder = null;

    @Wire
    public Spinner retryEverySpinner;

    @Wire
    public Spinner failAfterRetryingSpinner;

    @Wire
    public Spinner totalRetryTimeSpinner;

    @Override
    public void doAfterCompose(Window comp) throws Exception
    {
        super.doAfterCompose(comp);
        dialogHelpLink.setHref("http://docs.vendor.example/display/SQLSAFE/Selecting+the+location+of+your+backup+files");

        Execution execution = Executions.getCurrent();
        // The backup key is tried first, and the restore key is read only when no backup model was
        // passed.
        Object objectFromExecution = execution.getArg().get("backupModel");

        if (objectFromExecution == null)
        {
            objectFromExecution = execution.getArg().get("restoreModel");
        }

        if (objectFromExecution instanceof Restore)
        {
            isForBackup = false;
        }

        if (isForBackup)
        {
            backupModel = (Backup) objectFromExecution;
            retrySeconds = backupModel.getRetrySeconds();
            retryInterval = backupModel.getRetryInterval();
            // Stored in seconds but shown in minutes, and integer division drops the remainder, so
            // 150 seconds loads as 2 minutes.
            totalRetryMinutes = backupModel.getTotalRetrySeconds()/60;
        }
        else
        {
            restoreModel = (Restore) objectFromExecution;
            retrySeconds = restoreModel.getRetrySeconds();
            retryInterval = restoreModel.getRetryInterval();
            totalRetryMinutes = restoreModel.getTotalRetrySeconds()/60;
        }

        // The binder loads these values into the annotated components of the dialog, but saving
        // reads the spinners directly rather than these fields.
        binder = new AnnotateDataBinder(comp);
        binder.bindBean("retrySeconds", retrySeconds);
        binder.bindBean("retryInterval", retryInterval);
        binder.bindBean("totalRetryMinutes", totalRetryMinutes);
        binder.loadAll();
    }

    @Listen("onClick = #saveNetworkResiliencyConfigButton")
    public void saveConfiguration(Event event)
    {
        if (isForBackup)
        {
            // The retry-every spinner feeds the retry interval and the fail-after spinner feeds
            // the retry seconds. The total time spinner is in minutes, so 5 is stored as 300
            // seconds.
            backupModel.setRetryInterval(retryEverySpinner.getValue().intValue());
            backupModel.setRetrySeconds(failAfterRetryingSpinner.getValue().intValue());
            backupModel.setTotalRetrySeconds(totalRetryTimeSpinner.getValue().intValue()*60);
        }
        else
        {
            restoreModel.setRetryInterval(retryEverySpinner.getValue().intValue());
            restoreModel.setRetrySeconds(failAfterRetryingSpinner.getValue().intValue());
            restoreModel.setTotalRetrySeconds(totalRetryTimeSpinner.getValue().intValue()*60);
        }
        // Detaching closes the modal dialog, and the only result is the model already changed
        // above.
        getSelf().detach();
    }

    @Listen("onClick = #cancelNetworkResiliencyConfigButton")
    public void cancelConfiguration(Event event)
    {
        getSelf().detach();
    }
}
