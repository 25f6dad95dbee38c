/*
 * Edits one striped backup file path inside a BackupLocationModel, with fileNumber as a 1-based
 * index into model.getStripedFiles(). init reads the number, the model and the containing Div from
 * the execution arguments, and afterCompose subscribes to two session-scoped event queues. The
 * file, folder and file-name properties all read and write the same stored path string, split at
 * its last backslash; setters either rewrite that entry or append a new one. removeStripe
 * publishes a remove event carrying this row's model, number and container. Events from the other
 * queues renumber rows that follow a removed stripe and toggle whether this row may be removed.
 */
package com.ixleria.sqlsafe.ui.dialog.backupPolicy;

import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.steps.BackupPolicyLocationsStepViewModel.BackupLocationModel;

import java.util.ArrayList;
import java.util.List;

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

/**
 * View model for the filename wire frame
 *
 */
public class FilenameLocationViewModel {

    public static final String FILENAME_NUMBER = "fileNameNumber";
    public static final String MODEL = "model";
    public static final String COMPONENT = "component";
    public static final String REMOVE_FILENAME_EVENT_QUEUE = "removeFilenameEventQueue";
    public static final String REMOVE_FILENAME_EVENT = "removeFilenameEvent";
    /**
     * Accepts a path that starts with a word character and colon or with two backslashes,
     * continues with letters, digits, underscore, hyphen, whitespace, dot, dollar or backslash,
     * and ends with a backslash; "C:\Backups\" matches, "C:\Backups" does not.
     */
    private static final String FOLDER_REGEX = "^([\\w]\\:|\\\\\\\\)[A-Za-z_\\-\\s0-9\\.\\$\\\\]*\\\\$";
    private String filenameLabel;
    /**
     * 1-based position of this stripe; stored index is fileNumber - 1.
     */
    private int fileNumber;
    /**
     * Stays false until a canRemove event reports more than two children in this row's container.
     */
    private boolean removable = false;

    private BackupLocationModel model;

    private String file;
    private String folderName;
    private String fileName;
    private boolean showAutogenerate;
    private String autogenerateFile;

    private Div parentComponent;

    public String getFilenameLabel() {
        return filenameLabel;
    }

    public void setFilenameLabel(String filenameLabel) {
        this.filenameLabel = filenameLabel;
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

    public BackupLocationModel getModel() {
        return model;
    }

    public void setModel(BackupLocationModel model) {
        this.model = model;
    }

    public String getFile() {
        // Returns "" when the list is null, empty or too short; for example fileNumber 3 with two
        // entries gives "".
        return model.getStripedFiles() == null || model.getStripedFiles().isEmpty() || model.getStripedFiles().size() <= fileNumber - 1 ? "" : model.getStripedFiles().get(fileNumber - 1);
    }

    public void setFile(String file) {
        // A missing entry is appended at the end, which equals index fileNumber - 1 only when the
        // list has exactly fileNumber - 1 entries, e.g. one entry and fileNumber 2.
        if (model.getStripedFiles().isEmpty() || model.getStripedFiles().size() <= fileNumber - 1) {
            model.getStripedFiles().add(file);
        } else {
            model.getStripedFiles().set(fileNumber - 1, file);
        }
    }

    public List<String> extractFileParts(String totalFileName) {
        // lastIndexOf gives -1 when there is no backslash, so the folder part is "" and the whole
        // string is the file part; "C:\Bk\db.bak" splits into "C:\Bk\" and "db.bak".
        int lastSlashIndec = totalFileName.lastIndexOf("\\");
        List<String> parts = new ArrayList<>();
        parts.add(totalFileName.substring(0, lastSlashIndec + 1));
        parts.add(totalFileName.substring(lastSlashIndec + 1, totalFileName.length()));
        return parts;
    }

    public String getFolderName() {
        return model.getStripedFiles() == null || model.getStripedFiles().isEmpty() || model.getStripedFiles().size() <= fileNumber - 1 ? "" : extractFileParts(model.getStripedFiles().get(fileNumber - 1)).get(0);
    }

    public void setFolderName(String folderName) {
        if (!model.getStripedFiles().isEmpty() && model.getStripedFiles().size() > fileNumber - 1) {
            String folderPart = extractFileParts(model.getStripedFiles().get(fileNumber - 1)).get(0);
            String originalFile = model.getStripedFiles().get(fileNumber - 1);

            // A folder that fails the regex leaves the stored path unchanged; "D:\New\" over
            // "C:\Old\db.bak" gives "D:\New\db.bak".
            if (folderName.matches(FOLDER_REGEX)) {
                model.getStripedFiles().set(fileNumber - 1, folderName + originalFile.substring(folderPart.length()));
            }
        } else {
            // getFileName returns "" under the same index condition, so only the folder is
            // appended here, without the regex check.
            model.getStripedFiles().add(folderName + getFileName());
        }
    }

    public String getFileName() {
        return model.getStripedFiles() == null || model.getStripedFiles().isEmpty() || model.getStripedFiles().size() <= fileNumber - 1 ? "" : extractFileParts(model.getStripedFiles().get(fileNumber - 1)).get(1);
    }

    public void setFileName(String fileName) {
        if (!model.getStripedFiles().isEmpty() && model.getStripedFiles().size() > fileNumber - 1) {
            String filePart = extractFileParts(model.getStripedFiles().get(fileNumber - 1)).get(1);
            String originalFile = model.getStripedFiles().get(fileNumber - 1);
            // Keeps everything before the old file part and appends the new name; "C:\Bk\a.bak"
            // with "b.bak" becomes "C:\Bk\b.bak".
            model.getStripedFiles().set(fileNumber - 1, originalFile.substring(0, originalFile.length() - filePart.length()) + fileName);
        } else {
            // getFolderName returns "" here for the same reason, so only the file name is
            // appended.
            model.getStripedFiles().add(getFolderName() + fileName);
        }
    }

    public boolean getShowAutogenerate() {
        // Tied directly to the model's removeOldFiles flag rather than to the field.
        return model.isRemoveOldFiles();
    }

    public void setShowAutogenerate(boolean showAutogenerate) {
        this.showAutogenerate = model.isRemoveOldFiles();
    }

    public String getAutogenerateFile() {
        // Always the localized label, whatever was set.
        return ELFunctions.getLabel("Labels.sql-safe.filename-auto-generated");
    }

    public void setAutogenerateFile(String autogenerateFile) {
        this.autogenerateFile = ELFunctions.getLabel("Labels.sql-safe.filename-auto-generated");
    }

    @Init
    public void init(Component view) {
        // Arguments come from the execution that created this component; a missing number fails
        // with a NullPointerException when the int cast unboxes it.
        fileNumber = (int) Executions.getCurrent().getArg().get(FILENAME_NUMBER);
        model = (BackupLocationModel) Executions.getCurrent().getArg().get(MODEL);
        parentComponent = (Div) Executions.getCurrent().getArg().get(COMPONENT);

        filenameLabel = ELFunctions.getMessageWithParams("Labels.sql-safe.file-name-number", fileNumber);
        // Makes the binder read removable, which is false at this point.
        BindUtils.postNotifyChange(null, null, FilenameLocationViewModel.this, "removable");
    }

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        Selectors.wireComponents(view, this, false);
        subscribeForUpdateFileNameEvent();
        subscribeForCanRemoveEvent();
    }

    /**
     * Event payload that lets subscribers match their own container and compare stripe numbers.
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

    @Command
    public void removeStripe(@BindingParam("comp") int filenameNumber) {
        triggerRemoveFilenameEvent(filenameNumber);
    }

    private void triggerRemoveFilenameEvent(int filenameNumber) {

        // With autoCreate false, nothing is published unless some code in this session has already
        // created the queue.
        EventQueue<Event> eq = EventQueues.lookup(REMOVE_FILENAME_EVENT_QUEUE, EventQueues.SESSION, false);
        if (eq != null) {
            ModelNumber modelNumber = new ModelNumber();
            modelNumber.setModel(model);
            modelNumber.setFilenameNumber(filenameNumber);
            modelNumber.setComponent(parentComponent);

            BindUtils.postNotifyChange(null, null, FilenameLocationViewModel.this, "removable");
            eq.publish(new Event(REMOVE_FILENAME_EVENT, null, modelNumber));
        }
    }

    private void subscribeForUpdateFileNameEvent() {
        // autoCreate true lets this row subscribe before anyone publishes.
        EventQueue<Event> eq = EventQueues.lookup("updateFilenameEventQueue", EventQueues.SESSION, true);
        eq.subscribe(new EventListener<Event>() {
            public void onEvent(Event event) throws Exception {
                if (!(event.getData() instanceof ModelNumber)) {
                    return;
                }
                ModelNumber model = (ModelNumber)event.getData();
                // Only rows in the same container numbered after the event's number shift down;
                // removing stripe 2 of 4 turns row 3 into 2 and row 4 into 3, leaving row 1
                // unchanged.
                if (model.getComponent().equals(parentComponent) && fileNumber > model.getFilenameNumber()) {
                    fileNumber = fileNumber - 1;

                    filenameLabel = ELFunctions.getMessageWithParams("Labels.sql-safe.file-name-number", fileNumber);
                    refreshProperty("filenameLabel");
                }
            }
        });
    }

    private void subscribeForCanRemoveEvent() {
        EventQueue<Event> eq = EventQueues.lookup("canRemoveEventQueue", EventQueues.SESSION, true);
        eq.subscribe(new EventListener<Event>() {
            public void onEvent(Event event) throws Exception {
                Div component = (Div)event.getData();
                if (parentComponent.equals(component)) {
                    // More than two children in the container enables removal, e.g. three children
                    // give true.
                    removable = component.getChildren().size() > 2;
                    refreshProperty("removable");
                }
            }
        });
    }

    /**
     * Null queue and scope use the binder's default queue, so the bound property is re-read on the
     * next render.
     */
    public void refreshProperty(String propName) {
        BindUtils.postNotifyChange(null, null, this, propName);
    }
}
