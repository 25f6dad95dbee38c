/*
 * Builds the four-step welcome wizard inside its window and closes the window on cancel or finish.
 * Step pages and sidebar entries are separate lists, matched by the numbers 1 to 4, so a step
 * added to one list needs a matching entry in the other. Cancel asks for confirmation before
 * detaching the window. Finish detaches it straight away.
 */
package com.ixleria.sqlsafe.ui.dialog.welcome;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizard;
import com.ixleria.server.web.component.zul.wizard.IxleriaWizardModel;
import com.ixleria.server.web.component.zul.wizard.SideBarModel;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Window;

public class WelcomeComposer extends SelectorComposer<Window> {

    public static final String ZUL_URL = "~./sqlsafe/parts/dialogs/welcome.zul";
    @Wire
    private IxleriaWizard ixleriaWizard;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        List<IxleriaWizardModel> stepModels = prepareWizardStepModelList();
        List<SideBarModel> sideBarModels = prepareWizardSidebarModelList();
        // Step and sidebar lists are built first and passed in together. The title string is given
        // as it is rather than looked up as a label.
        ixleriaWizard.create(stepModels, sideBarModels, "Welcome Wizard");

        // Both listener fields are set when the object is constructed, so they are not null by the
        // time doAfterCompose runs.
        ixleriaWizard.setCancelButtonListener(onCloseListener);
        ixleriaWizard.setFinishListener(onFinishListener);
    }

    private List<SideBarModel> prepareWizardSidebarModelList() {
        List<SideBarModel> sideBarModel = new ArrayList<>();
        // The second argument is the step number as a string, matching the number in the step
        // model list.
        sideBarModel.add(new SideBarModel("Welcome", "1"));
        sideBarModel.add(new SideBarModel("Add New Users", "2"));
        sideBarModel.add(new SideBarModel("Add Instances", "3"));
        sideBarModel.add(new SideBarModel("Finish", "4"));
        return sideBarModel;
    }

    private List<IxleriaWizardModel> prepareWizardStepModelList() {
        List<IxleriaWizardModel> model = new ArrayList<>();
        model.add(new IxleriaWizardModel(1, "~./sqlsafe/parts/dialogs/welcomeWizard/step1Content.zul"));
        // This page is the same one as StepTwoComposer.ZUL_URL.
        model.add(new IxleriaWizardModel(2, "~./sqlsafe/parts/dialogs/welcomeWizard/step2Content.zul"));
        model.add(new IxleriaWizardModel(3, "~./sqlsafe/parts/dialogs/welcomeWizard/step3Content.zul"));
        model.add(new IxleriaWizardModel(4, "~./sqlsafe/parts/dialogs/welcomeWizard/step4Content.zul"));

        return model;
    }

    private EventListener onCloseListener = new EventListener() {
        @Override
        public void onEvent(Event event) throws Exception {
            // The window is only removed when the user confirms the close.
            if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.Main.are-you-sure-you-want-to-close-the-wizard"), ELFunctions.getMessage("Messages.close-wizard"))) {
                Clients.clearBusy();
                getSelf().detach();
            }
            // The event is stopped whether or not the user confirms, so it goes no further either
            // way.
            event.stopPropagation();
        }

    };

    private EventListener onFinishListener = new EventListener() {
        @Override
        public void onEvent(Event event) throws Exception {
            // Finishing closes the wizard without asking for confirmation.
            getSelf().detach();
        }
    };


}
