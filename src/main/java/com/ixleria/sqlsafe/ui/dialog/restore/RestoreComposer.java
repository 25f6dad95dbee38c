/*
 * Builds and drives an eight-step restore wizard inside a ZK window. After compose it registers
 * the step pages and matching sidebar entries, hooks up cancel and finish handlers, and publishes
 * a WizardData holder as an execution attribute named by WIZARD_DATA_NAME, so the steps share one
 * restore model and the caller's arguments. Step 1 is initialized first. On finish, step 8 saves,
 * the restore model is read back from the holder and passed to the restore service, and the window
 * detaches only if that call succeeds. Cancel asks for confirmation before detaching.
 */
package com.ixleria.sqlsafe.ui.dialog.restore;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizard;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizardModel;
import com.ixleria.server.web.component.zul.wizard.SideBarModel;
import com.ixleria.sqlsafe.data.dashboard.ManagedInstance;
import com.ixleria.sqlsafe.data.dialogs.backup.BackupInfo;
import com.ixleria.sqlsafe.data.dialogs.restore.RestRestoreDatabase;
import com.ixleria.sqlsafe.data.dialogs.restore.RestorableDatabaseRecoveryStateEnum;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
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
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelMap;
import org.zkoss.zul.A;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.Window;

public class RestoreComposer extends SelectorComposer<Window> {

    public static final String WIZARD_DATA_NAME = "restoreDatabaseWizardDataModel";

    public static final String ZUL_URL = "parts/dialogs/restore/restore.zul";

    public static final String RESTORE_MODEL_NAME = "restoreModel";

    private static final Logger logger = Logger.getLogger(RestoreComposer.class);

    /**
     * Starts empty so WizardData never receives null args when the window opens without arguments;
     * doAfterCompose replaces it with the execution's own arg map when that map is non-empty.
     */
    HashMap<String, Object> args = new HashMap<>();

    @Wire
    public A helpLink;

    @Wire
    private IxleriaWizard ixleriaWizard;

    protected AnnotateDataBinder binder = null;

    /**
     * Replaced on finish by the holder's model, which is the one actually sent to the restore
     * service.
     */
    private Restore restoreModel = new Restore();

    private ListModelList<BackupInfo> backupSetsModel = new BindingListModelList(new ArrayList<BackupInfo>(), false);

    private ListModelMap<String, RestRestoreDatabase> restoreDbMap =
            new BindingListModelMap(new HashMap<String, RestRestoreDatabase>(), false);

    private ListModelList<RestorableDatabaseRecoveryStateEnum> recoveryStatesModel =
            new BindingListModelList(RestorableDatabaseRecoveryStateEnum.getRecovetyStateList(), false);

    /**
     * Cancel handler: the window detaches only when the user confirms, and the event is stopped in
     * both cases so that no further listener handles it.
     */
    private EventListener onCloseListener = new EventListener <Event> () {

        @Override
        public void onEvent(Event event) throws Exception {
            if (	WebUtil.showConfirmationBoxWithIcon(
                    ELFunctions.getMessage("Messages.Main.are-you-sure-you-want-to-close-the-wizard"),
                    ELFunctions.getMessage("Messages.close-wizard"))) {

                Clients.clearBusy();

                RestoreComposer.this.getSelf().detach();
            }
            event.stopPropagation();
        }
    };

    private EventListener onFinishListener = new EventListener <Event> () {

        @Override
        public void onEvent(Event event) throws Exception {
            // Step 8 must save before the holder is read below, so that its input is in the
            // restore model; the 8 matches the last step number in prepareWizardStepModelList.
            ixleriaWizard.getStepComposer(8).save();

            // Fetches the holder stored under WIZARD_DATA_NAME and replaces this composer's
            // reference with whatever is stored there now.
            wizardData = (WizardData) Executions.getCurrent().getAttribute(WIZARD_DATA_NAME);

            restoreModel = wizardData.getRestoreModel();

            try {
                // On ServiceException the error is logged and shown, and the handler returns
                // early, so the wizard window stays open with its data instead of detaching.
                ServiceFactoryProducer.getServiceFactory().getRestoreService().startRestore(restoreModel);
            } catch (ServiceException e) {
                logger.error("Unable to start restore", e);
                WebUtil.showErrorBox(e, null);
                return;
            }

            Clients.clearBusy();

            RestoreComposer.this.getSelf().detach();
        }
    };

    private WizardData wizardData;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        binder = new AnnotateDataBinder(comp);

        List<IxleriaWizardModel> stepModels = prepareWizardStepModelList();
        List<SideBarModel> sideBarModels = prepareWizardSidebarModelList();
        ixleriaWizard.create(stepModels, sideBarModels, ELFunctions.getMessage("Labels.sql-safe.operation-history.actions.backup.restore"));

        ixleriaWizard.setAdvancedNextButtonBehavior();
        ixleriaWizard.setCancelButtonListener(onCloseListener);
        ixleriaWizard.setFinishListener(onFinishListener);

        // Only the presence of the fromAdhoc key matters; its value is never read, and it changes
        // only the wizard title.
        if (!Executions.getCurrent().getArg().isEmpty()) {
            args = (HashMap) Executions.getCurrent().getArg();

            if (args.containsKey("fromAdhoc")) {
                ixleriaWizard.setWizardTitle(ELFunctions.getLabel("Labels.sql-safe.adhoc-restore-wizard"));
            }
        }

        // The holder is created after args are settled so that it carries the final map, and it is
        // registered before step 1 is initialized below.
        wizardData = new WizardData();
        wizardData.setArgs(args);
        Executions.getCurrent().setAttribute(WIZARD_DATA_NAME, wizardData);

        ixleriaWizard.getStepComposer(1).initialize();
    }

    /**
     * Builds one sidebar entry per step, keyed "1" to "8" in the same order as the step models,
     * with labels taken from message resources.
     */
    private List<SideBarModel> prepareWizardSidebarModelList() {
        List<SideBarModel> sideBarModel = new ArrayList<>();
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restore.target"), "1"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.databases"), "2"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restore.backup-sets"), "3"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restore.database-files"), "4"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restore.recovery-state"), "5"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restore.restore-type"), "6"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.notifications"), "7"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.finish"), "8"));

        return sideBarModel;
    }

    /**
     * Each model pairs a step number with its page. Step numbers 1 and 8 are the ones fetched
     * through getStepComposer in doAfterCompose and the finish handler, so renumbering the steps
     * means changing those calls and the sidebar keys too.
     */
    private List<IxleriaWizardModel> prepareWizardStepModelList() {
        List<IxleriaWizardModel> model = new ArrayList<>();

        model.add(new IxleriaWizardModel(1, "~./sqlsafe/parts/dialogs/restore/database/step1Content.zul"));
        model.add(new IxleriaWizardModel(2, "~./sqlsafe/parts/dialogs/restore/database/step2Content.zul"));
        model.add(new IxleriaWizardModel(3, "~./sqlsafe/parts/dialogs/restore/database/step3Content.zul"));
        model.add(new IxleriaWizardModel(4, "~./sqlsafe/parts/dialogs/restore/database/step4Content.zul"));
        model.add(new IxleriaWizardModel(5, "~./sqlsafe/parts/dialogs/restore/database/step5Content.zul"));
        model.add(new IxleriaWizardModel(6, "~./sqlsafe/parts/dialogs/restore/database/step6Content.zul"));
        model.add(new IxleriaWizardModel(7, "~./sqlsafe/parts/dialogs/restore/database/step7Content.zul"));
        model.add(new IxleriaWizardModel(8, "~./sqlsafe/parts/dialogs/restore/database/step8Content.zul"));

        return model;
    }

    public static enum ParameterType {
        ByInstance,
        ByDatabase,
        WithDifferentOptions
    }

    /**
     * Holds the shared state for one wizard run: the selected and local instances, the caller's
     * arguments, the restore model that finish sends to the service, the restore database map and
     * its selection, and an undo file name. It has plain accessors with no checks.
     */
    public static class WizardData {

        private ManagedInstance selectedInstance;

        private ManagedInstance localInstance;

        private Map<String, Object> args;

        /**
         * Starts as an empty Restore, so getRestoreModel returns a non-null model unless a caller
         * sets it to null.
         */
        private Restore restoreModel = new Restore();

        /**
         * Has no initial value and stays null until setRestoreDbMap is called.
         */
        private ListModelMap<String, RestRestoreDatabase> restoreDbMap;

        private RestRestoreDatabase selectedRestoreDbModel;

        private String undoFileName;

        public ManagedInstance getSelectedInstance() {
            return selectedInstance;
        }

        public void setSelectedInstance(ManagedInstance selectedInstance) {
            this.selectedInstance = selectedInstance;
        }

        public ManagedInstance getLocalInstance() {
            return localInstance;
        }

        public void setLocalInstance(ManagedInstance localInstance) {
            this.localInstance = localInstance;
        }

        public Map<String, Object> getArgs() {
            return args;
        }

        public void setArgs(Map<String, Object> args) {
            this.args = args;
        }

        public Restore getRestoreModel() {
            return restoreModel;
        }

        public void setRestoreModel(Restore restoreModel) {
            this.restoreModel = restoreModel;
        }

        public ListModelMap<String, RestRestoreDatabase> getRestoreDbMap() {
            return restoreDbMap;
        }

        public void setRestoreDbMap(ListModelMap<String, RestRestoreDatabase> restoreDbMap) {
            this.restoreDbMap = restoreDbMap;
        }

        public RestRestoreDatabase getSelectedRestoreDbModel() {
            return selectedRestoreDbModel;
        }

        public void setSelectedRestoreDbModel(RestRestoreDatabase selectedRestoreDbModel) {
            this.selectedRestoreDbModel = selectedRestoreDbModel;
        }

        public String getUndoFileName() {
            return undoFileName;
        }

        public void setUndoFileName(String undoFileName) {
            this.undoFileName = undoFileName;
        }
    }

}
