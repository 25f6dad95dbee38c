/*
 * ZK composer for the backup wizard window. doAfterCompose builds six step pages and six matching
 * sidebar entries, creates the IxleriaWizard and installs the cancel and finish listeners. It then
 * stores a fresh WizardData, holding any dialog arguments, as an execution attribute and
 * initializes step 1. On finish, step 6 is saved, the WizardData is read back from the current
 * execution's attribute, and its Backup is passed to the backup service. The window stays open if
 * starting the backup fails and is detached if it succeeds. The nested enums map location types to
 * numeric ids and labels for JSON and display.
 */
package com.ixleria.sqlsafe.ui.dialog.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizard;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizardModel;
import com.ixleria.server.web.component.zul.wizard.SideBarModel;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.Backup;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Window;

public class BackupComposer extends SelectorComposer<Window> {

    public static final String ZUL_URL = "parts/dialogs/backup/backup.zul";

    public static final String BACKUP_MODEL_NAME = "backupModel";
    public static final String NOT_BACKABLE_FILE_TYPE = "LOG";

    protected final static Logger logger = Logger.getLogger(BackupComposer.class);

    public static final String WIZARD_DATA_NAME = "backupWizardData";

    public static final int ENCRYPTION_MIN_PASSWORD_LENGTH = 8;

    @Wire
    public A helpLink;

    @Wire
    private IxleriaWizard ixleriaWizard;

    protected AnnotateDataBinder binder;

    /**
     * Starts empty; the finish listener replaces it with the Backup taken from WizardData.
     */
    private Backup backupModel = new Backup();

    private WizardData wizardData;

    /**
     * Asks for confirmation, and only a yes clears the busy mark and detaches the window. The
     * event is stopped in both cases, so a "no" leaves the wizard open.
     */
    private EventListener onCloseListener = new EventListener() {

        @Override
        public void onEvent(Event event) throws Exception {

            if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.Main.are-you-sure-you-want-to" +
                            "-close-the-wizard"),
                    ELFunctions.getMessage("Messages.close-wizard")) == true) {
                Clients.clearBusy();
                getSelf().detach();
            }
            event.stopPropagation();
        }
    };

    private EventListener onFinishListener = new EventListener() {

        @Override
        public void onEvent(Event event) throws Exception {

            // Step numbers follow prepareWizardStepModelList, so 6 is the final step. Its save
            // runs before the WizardData is read.
            ixleriaWizard.getStepComposer(6).save();

            wizardData = (WizardData)Executions.getCurrent().getAttribute(WIZARD_DATA_NAME);
            backupModel = wizardData.getBackup();
            try {
                ServiceFactoryProducer.getServiceFactory().getBackupService().startBackup(backupModel);
            } catch (ServiceException e) {
                logger.error("Failed to start backup", e);
                Clients.clearBusy();
                WebUtil.showErrorBox(e, null);
                return;
            }
            Clients.clearBusy();
            getSelf().detach();
        }
    };


    @Override public void doAfterCompose(Window comp) throws Exception {

        super.doAfterCompose(comp);

        List<IxleriaWizardModel> stepModels = prepareWizardStepModelList();
        List<SideBarModel> sideBarModels = prepareWizardSidebarModelList();
        ixleriaWizard.create(stepModels, sideBarModels, ELFunctions.getMessage("Labels.sql-safe.backup-wizard"));
        ixleriaWizard.setAdvancedNextButtonBehavior();
        ixleriaWizard.setCancelButtonListener(onCloseListener);
        ixleriaWizard.setFinishListener(onFinishListener);

        //creates wizard data container
        wizardData = new WizardData();

        // Arguments are copied only when present, so agrs stays null for a dialog opened without
        // any. The presence of a "fromAdhoc" key, whatever its value, switches the title.
        if (!Executions.getCurrent().getArg().isEmpty()) {
            Map<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();
            wizardData.setAgrs(args);
            if (args.containsKey("fromAdhoc")) {
                ixleriaWizard.setWizardTitle(ELFunctions.getLabel("Labels.sql-safe.adhoc-backup-wizard"));
            }
        }
        // Stored under WIZARD_DATA_NAME before step 1 is initialized.
        Executions.getCurrent().setAttribute(WIZARD_DATA_NAME, wizardData);

        ixleriaWizard.getStepComposer(1).initialize();

    }

    /**
     * Sidebar ids "1" to "6" are strings that parallel the step numbers 1 to 6.
     */
    private List<SideBarModel> prepareWizardSidebarModelList() {
        List<SideBarModel> sideBarModel = new ArrayList<>();
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.databases"), "1"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.general"), "2"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.locations"), "3"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.options"), "4"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.notifications"), "5"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.finish"), "6"));
        return sideBarModel;
    }

    /**
     * Pairs each step number with its page; the finish listener reaches step 6 by this number.
     */
    private List<IxleriaWizardModel> prepareWizardStepModelList() {
        List<IxleriaWizardModel> model = new ArrayList<>();

        model.add(new IxleriaWizardModel(1, "~./sqlsafe/parts/dialogs/backup/backupWizard/step1Content.zul"));
        model.add(new IxleriaWizardModel(2, "~./sqlsafe/parts/dialogs/backup/backupWizard/step2Content.zul"));
        model.add(new IxleriaWizardModel(3, "~./sqlsafe/parts/dialogs/backup/backupWizard/step3Content.zul"));
        model.add(new IxleriaWizardModel(4, "~./sqlsafe/parts/dialogs/backup/backupWizard/step4Content.zul"));
        model.add(new IxleriaWizardModel(5, "~./sqlsafe/parts/dialogs/backup/backupWizard/step5Content.zul"));
        model.add(new IxleriaWizardModel(6, "~./sqlsafe/parts/dialogs/backup/backupWizard/step6Content.zul"));
        return model;
    }

    /**
     * Location types keyed by numeric id. Jackson writes the id through getId and reads it back
     * through getById. The ids skip 2, and labels are resolved on each call.
     */
    public static enum LocationTypeBackupWizard {

        SINGLE(0, "Labels.sql-safe-backup.location-single", "Labels.sql-safe.disk"),
        STRIPED(1, "Labels.sql-safe-backup.location-striped", "Labels.sql-safe.disk-striped"),
        TAPE(3, "Labels.sql-safe-backup.location-tape", "Labels.sql-safe.tape"),
        DATA_DOMAIN(4, "Labels.sql-safe-backup.location-data-domain", "Labels.sql-safe.data-domain"),
        AMAZON_S3_CLOUD(5, "Labels.sql-safe-backup.amazon-s3-cloud", "Labels.sql-safe-backup.amazon-s3-cloud"),
        MICROSOFT_AZURE_CLOUD(6, "Labels.sql-safe-backup.microsoft-azure-cloud", "Labels.sql-safe-backup" +
                ".microsoft-azure-cloud"),
        TAPE_STRIPED(7, "Labels.sql-safe-backup.location-tsm-striped", "Labels.sql-safe.tape-disk-striped");

        private int id;
        private String i18nKey;
        private String keyNameForSummaryTab;

        LocationTypeBackupWizard(int id, String i18nKey, String keyNameForSummaryTab) {
            this.id = id;
            this.i18nKey = i18nKey;
            this.keyNameForSummaryTab = keyNameForSummaryTab;
        }

        @JsonValue public int getId() {
            return id;
        }

        public String getI18nKey() {
            return i18nKey;
        }

        public String getLabel() {
            return com.ixleria.sqlsafe.server.web.ELFunctions.getLabel(getI18nKey());
        }

        public String getNameForSummaryTab() {
            return com.ixleria.sqlsafe.server.web.ELFunctions.getLabel(keyNameForSummaryTab);
        }

        /**
         * An unknown id, for example 2, falls back to SINGLE rather than null.
         */
        @JsonCreator public static LocationTypeBackupWizard getById(int id) {
            for (LocationTypeBackupWizard e : values()) {
                if (e.getId() == id) {
                    return e;
                }
            }
            return SINGLE;
        }

        public static List<LocationTypeBackupWizard> valuesAsList() {
            return Arrays.asList(LocationTypeBackupWizard.values());
        }

    }

    /**
     * Holds the wizard's Backup, the selected instance, and the argument map the dialog was opened
     * with, stored as agrs.
     */
    public static class WizardData {

        private Backup backup;

        private ManagedInstance selectedInstance;

        private Map<String, Object> agrs;

        public Backup getBackup() {
            return backup;
        }


        public void setBackup(Backup backup) {
            this.backup = backup;
        }

        public ManagedInstance getSelectedInstance() {
            return selectedInstance;
        }


        public void setSelectedInstance(ManagedInstance selectedInstance) {
            this.selectedInstance = selectedInstance;
        }

        public Map<String, Object> getAgrs() {
            return agrs;
        }


        public void setAgrs(Map<String, Object> agrs) {
            this.agrs = agrs;
        }
    }

    public static enum ParameterType {
        ByInstance, ByDatabase, WithDifferentOptions
    }
}
