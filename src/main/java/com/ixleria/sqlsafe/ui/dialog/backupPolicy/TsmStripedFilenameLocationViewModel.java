/*
 * Backs one numbered TSM striped-filename row inside a backup location, reading and writing that
 * row's entry in the location model's tape stripe list by its 1-based file number. At init it
 * takes the number, model and parent Div from the creation arguments, and after compose it
 * subscribes to two session event queues. Rows of one location coordinate through those queues: a
 * remove command publishes the row's number and parent Div, later rows of the same Div renumber
 * themselves on update events, and can-remove events set whether the row shows as removable.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps.BackupPolicyLocationsStepViewModel.BackupLocationModel;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Div;

public class TsmStripedFilenameLocationViewModel {

    public static final String FILENAME_NUMBER  = "fileNameNumber";
    public static final String MODEL            = "model";
    public static final String COMPONENT        = "component";

    public static final String REMOVE_FILENAME_EVENT_QUEUE  = "removeFilenameEventQueue";
    public static final String REMOVE_FILENAME_EVENT        = "removeFilenameEvent";

    private String tsmStripedFilenameLabel;


    /**
     * 1-based position of this stripe within its location, so stripe n maps to list index n - 1.
     */
    private int fileNumber;
    private boolean removable = false;
    private BackupLocationModel model;
    private String tsmStripedFile;
    private boolean showAutogenerate;
    private String autogenerateFile;
    private Div parentComponent;

    public String getTsmStripedFilenameLabel() {
        return tsmStripedFilenameLabel;
    }

    public void setTsmStripedFilenameLabel(String tsmStripedFilenameLabel) {
        this.tsmStripedFilenameLabel = tsmStripedFilenameLabel;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public String getTsmStripedFile() {
        // Returns an empty string when no entry exists yet for this number; with two stored files
        // and fileNumber 3, the size check fails and the row shows blank.
        if (model.getTapeStripedFiles() != null && !model.getTapeStripedFiles().isEmpty() && model.getTapeStripedFiles().size() >= fileNumber) {
            return model.getTapeStripedFiles().get(fileNumber - 1);
        }
        return "";
    }

    public void setTsmStripedFile(String file) {
        // Overwrites the existing slot, or appends when the list is empty or shorter than
        // fileNumber; with size 2 and fileNumber 3 the value is added at index 2, which is this
        // stripe's slot.
        if (!model.getTapeStripedFiles().isEmpty() && model.getTapeStripedFiles().size() >= fileNumber) {
            model.getTapeStripedFiles().set(fileNumber - 1, file);
        } else {
            model.getTapeStripedFiles().add(file);
        }
    }

    /**
     * Follows the model's remove-old-files flag rather than the showAutogenerate field.
     */
    public boolean getShowAutogenerate() {
        return model.isRemoveOldFiles();
    }

    public void setShowAutogenerate(boolean showAutogenerate) {
        this.showAutogenerate = model.isRemoveOldFiles();
    }

    public String getAutogenerateFile() {
        String[] temp = model.getPrimaryArchiveFile().split("%");
        return (temp[0]) + ELFunctions.getLabel("Labels.sql-safe.filename-auto-generated");
    }

    public void setAutogenerateFile(String autogenerateFile) {
        String[] temp = model.getPrimaryArchiveFile().split("%");
        this.autogenerateFile = (temp[0]) + ELFunctions.getLabel("Labels.sql-safe.filename-auto-generated");
    }

    @Init
    public void init(Component component) {
        // These arguments must be supplied when the row's view is created, or the casts fail or
        // leave fields null.
        this.fileNumber = (int) Executions.getCurrent().getArg().get(FILENAME_NUMBER);
        this.model = (BackupLocationModel) Executions.getCurrent().getArg().get(MODEL);
        this.parentComponent = (Div) Executions.getCurrent().getArg().get(COMPONENT);
        tsmStripedFilenameLabel = ELFunctions.getMessageWithParams("Labels.sql-safe.lowlevel-name-number", fileNumber);
        BindUtils.postNotifyChange(null, null, TsmStripedFilenameLocationViewModel.this, "removable");
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Wiring comes before subscribing so that listeners run against a fully composed view.
        Selectors.wireComponents(view, this, false);
        subscribeForUpdateFileNameEvent();
        subscribeForCanRemoveEvent();
    }

    @Command
    public void removeStripe(@BindingParam("comp") final int filenameNumber) {
        triggerRemoveFilenameEvent(filenameNumber);
    }

    private void triggerRemoveFilenameEvent(final int filenameNumber) {
        // Passing false means no queue is created here, so nothing is published until some
        // listener has created the queue.
        EventQueue<Event> eq = EventQueues.lookup(REMOVE_FILENAME_EVENT_QUEUE, EventQueues.SESSION, false);

        if (eq != null) {
            // The parent Div travels with the number so that receivers can tell which location the
            // removal belongs to.
            ModelNumber modelNumber = new ModelNumber();
            modelNumber.setModel(model);
            modelNumber.setFilenameNumber(filenameNumber);
            modelNumber.setComponent(parentComponent);
            BindUtils.postNotifyChange(null, null, TsmStripedFilenameLocationViewModel.this, "removable");
            eq.publish(new Event(REMOVE_FILENAME_EVENT, null, modelNumber));
        }
    }

    // Renumbers this stripe when an earlier stripe of the same location is removed
    private void subscribeForUpdateFileNameEvent() {
        EventQueue<Event> eq = EventQueues.lookup("updateFilenameEventQueue",
                EventQueues.SESSION, true);
        eq.subscribe(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Skips events on the shared session queue that carry some other payload.
                if (!(event.getData() instanceof ModelNumber)) {
                    return;
                }
                ModelNumber model = (ModelNumber) event.getData();
                // Only rows of the same location react; rows with a higher number shift down by
                // one, so removing stripe 2 of 1, 2, 3 leaves 1 unchanged and turns 3 into 2 with
                // a relabelled caption.
                if (model.getComponent().equals(parentComponent)) {
                    if (fileNumber > model.getFilenameNumber()) {
                        fileNumber = fileNumber - 1;
                        tsmStripedFilenameLabel = ELFunctions.getMessageWithParams("Labels.sql-safe.lowlevel-name-number", fileNumber);
                        refreshProperty("tsmStripedFilenameLabel");
                    }
                }
            }
        });
    }

    // A stripe can be removed only while its location holds more than two children
    private void subscribeForCanRemoveEvent() {
        EventQueue<Event> eq = EventQueues.lookup("canRemoveEventQueue",
                EventQueues.SESSION, true);
        eq.subscribe(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Every row subscribes, so each one checks the Div against its own parent and rows
                // of other locations ignore the event.
                Div component = (Div) event.getData();
                if (parentComponent.equals(component)) {
                    removable = component.getChildren().size() > 2;
                    refreshProperty("removable");
                }
            }
        });
    }

    /**
     * Posts a change notification on the default bind queue so the view re-reads the named
     * property of this row.
     */
    public void refreshProperty(String property) {
        BindUtils.postNotifyChange(null, null, TsmStripedFilenameLocationViewModel.this, property);
    }

    /**
     * Event payload for remove and update events, pairing a stripe number with the location model
     * and the parent Div that owns the row.
     */
    public static class ModelNumber {
        private BackupLocationModel model;
        private int filenameNumber;
        private Div component;

        public BackupLocationModel getModel() {
            return model;
        }

        public void setModel(BackupLocationModel model) {
            this.model = model;
        }

        public int getFilenameNumber() {
            return filenameNumber;
        }

        public void setFilenameNumber(int filenameNumber) {
            this.filenameNumber = filenameNumber;
        }

        public Div getComponent() {
            return component;
        }

        public void setComponent(Div component) {
            this.component = component;
        }
    }

}
