/*
 * Drives a six-step object-level recovery wizard inside a ZK window. Before composing, it shows an
 * information box. After composing, it puts a fresh Restore model into the current execution's
 * attributes, builds the wizard from matching step and sidebar lists, and attaches cancel and
 * finish handlers. The step composers pass data to each other through execution attributes named
 * by the constants below: the Restore model, the chosen instance and the list of databases to
 * restore. Finishing saves step 6, hands that list to the restore service and closes the window;
 * cancelling asks for confirmation and has step 4 try to cancel its restore first.
 */
package com.ixleria.sqlsafe.ui.dialog.restore.olr;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizard;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizardModel;
import com.ixleria.server.web.component.zul.wizard.SideBarModel;
import com.ixleria.sqlsafe.data.dialogs.restore.Restore;
import com.ixleria.sqlsafe.data.dialogs.restore.restoreOLR.ObjectLevelRecoveryModel;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Window;

public class RestoreOLRWizardComposer extends SelectorComposer<Window> {

    /**
     * Path of the wizard page itself; the step content pages are listed separately in
     * prepareWizardStepModelList.
     */
    public static final String ZUL_URL = "parts/dialogs/restore/olrWizard/restoreOLR.zul";
    /**
     * Keys of execution attributes shared by this composer and the step composers; Step1Composer
     * reads the Restore model under the literal "restoreModel", so that literal must stay equal to
     * RESTORE_MODEL_NAME.
     */
    public static final String RESTORE_MODEL_NAME = "restoreModel";
    public static final String MANAGED_INSTANCE_NAME = "managedInstance";
    public static final String BACKUP_SOURCE_INFO_NAME = "backupSourceInfo";
    public static final String RESTORE_DB_MAP_NAME = "restoreDbMap";
    public static final String DATABASE_OBJECTS_NAME = "databaseObjects";
    public static final String STATUSES_NAME = "statuses";
    public static final String SELECTED_RESTORE_DB_MODEL_NAME = "selectedRestoreDbModel";
    public static final String VDBS_NAME = "vdbs";
    public static final String DATABASES_TO_RESTORE = "databasesToRestore";
    public static final String LOCAL_INSTANCE = "localInstance";

    @Wire
    private IxleriaWizard ixleriaWizard;

    /**
     * One Restore per wizard window; it is published to the execution in doAfterCompose and filled
     * in by the steps.
     */
    private Restore restoreModel = new Restore();

    /**
     * Step 4's composer is fetched and cast to Step4Composer before the user answers, so the
     * wizard's step 4 must always be of that type. Only on confirmation does it try to cancel the
     * restore, clear any busy overlay and detach the window. The event is stopped whether or not
     * the user confirms, so no further listener handles it.
     */
    private EventListener onCloseListener = new EventListener() {
        @Override
        public void onEvent(Event t) throws Exception {
            Step4Composer stepComposer = (Step4Composer)ixleriaWizard.getStepComposer(4);

            if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.Main.are-you-sure-you-want-to-close-the-wizard"), ELFunctions.getMessage("Messages.close-wizard"))) {
                stepComposer.tryCancelRestore();
                Clients.clearBusy();
                getSelf().detach();
            }

            t.stopPropagation();
        }
    };

    /**
     * Step 6 saves first, and only then is the database list read from the DATABASES_TO_RESTORE
     * attribute, so that attribute must be present by this point. A ServiceException from starting
     * the restore is only printed, and the window is still detached; any other exception
     * propagates before the detach.
     */
    private EventListener onFinishListener = new EventListener() {
        @Override
        public void onEvent(Event t) throws Exception {
            RestoreOLRWizardComposer.this.ixleriaWizard.getStepComposer(6).save();
            List<ObjectLevelRecoveryModel> databasesForRestore = (List<ObjectLevelRecoveryModel>)Executions.getCurrent().getAttribute(DATABASES_TO_RESTORE);
            try {
                ServiceFactoryProducer.getServiceFactory().getRestoreService().startRestoreOLR(databasesForRestore);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
            getSelf().detach();
        }
    };


    /**
     * Shows the object-level recovery information box before any of the window's components are
     * created, then composes as usual.
     */
    @Override
    public ComponentInfo doBeforeCompose(Page page, Component parent, ComponentInfo compInfo) {
        WebUtil.showInfoBoxWithCustomTitle(com.ixleria.sqlsafe.server.web.ELFunctions.getMessage("Labels.restore-object-level-recovery"), null, com.ixleria.sqlsafe.server.web.ELFunctions.getMessage("Labels.object-level-restore-information"));
        return super.doBeforeCompose(page, parent, compInfo);
    }

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        // Set before the wizard is created, so step composers that read "restoreModel" while
        // composing find this same instance.
        Executions.getCurrent().setAttribute(RESTORE_MODEL_NAME, restoreModel);
        List<IxleriaWizardModel> stepModels = prepareWizardStepModelList();
        // The sidebar ids "1" to "6" match the step numbers of the step models, with one entry per
        // step.
        List<SideBarModel> sideBarModels = prepareWizardSidebarModelList();

        ixleriaWizard.create(stepModels, sideBarModels, ELFunctions.getMessage("Labels.restore-object-level-recovery"));

        ixleriaWizard.setAdvancedNextButtonBehavior();
        ixleriaWizard.setCancelButtonListener(this.onCloseListener);
        ixleriaWizard.setFinishListener(this.onFinishListener);
    }

    private List<SideBarModel> prepareWizardSidebarModelList() {
        List<SideBarModel> sideBarModel = new ArrayList<>();
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restore.target"), "1"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.databases"), "2"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restore.backup-sets"), "3"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restoreOLR.temporary-location"), "4"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe-restoreOLR.database-virtual-objects"), "5"));
        sideBarModel.add(new SideBarModel(ELFunctions.getMessage("Labels.sql-safe.finish"), "6"));

        return sideBarModel;
    }

    /**
     * Each step number is paired with its content page; the close and finish handlers look up
     * steps 4 and 6 by these numbers, so renumbering the steps means changing those handlers too.
     */
    private List<IxleriaWizardModel> prepareWizardStepModelList() {
        List<IxleriaWizardModel>  model = new ArrayList<>();
        model.add(new IxleriaWizardModel(1, "~./sqlsafe/parts/dialogs/restore/olrWizard/step1Content.zul"));
        model.add(new IxleriaWizardModel(2, "~./sqlsafe/parts/dialogs/restore/olrWizard/step2Content.zul"));
        model.add(new IxleriaWizardModel(3, "~./sqlsafe/parts/dialogs/restore/olrWizard/step3Content.zul"));
        model.add(new IxleriaWizardModel(4, "~./sqlsafe/parts/dialogs/restore/olrWizard/step4Content.zul"));
        model.add(new IxleriaWizardModel(5, "~./sqlsafe/parts/dialogs/restore/olrWizard/step5Content.zul"));
        model.add(new IxleriaWizardModel(6, "~./sqlsafe/parts/dialogs/restore/olrWizard/step6Content.zul"));

        return model;
    }

}
