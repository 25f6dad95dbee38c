/*
 * Base ZK MVVM view model for a multi-step wizard window, with the entity type as its type
 * parameter. ZK calls init first: it creates the step manager (and the tab manager when tabs are
 * shown), stores the execution args, builds the shared entity through createSaveEntity and lets
 * the subclass register its steps. afterCompose then wires the components, builds the four footer
 * buttons and hooks their clicks, sets up steps and tabs, and shows the first step or skips past
 * it when it is disabled. Each navigation call moves the step manager, then refreshes tips, help
 * URL, button states and tabs and posts binder notifications. Finish validates the current step,
 * runs its hooks, calls doSave, tells the listener and detaches the window.
 */
package com.ixleria.sqlsafe.ui.wizard;

import com.ixleria.ccl.Align;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.component.zul.wizard.ActionButtonFooter;
import com.ixleria.server.web.component.zul.wizard.ActionButtonFooterModel;
import com.ixleria.server.web.component.zul.wizard.SideBar;
import com.ixleria.server.web.component.zul.wizard.SideBarModel;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.bind.BindContext;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Panelchildren;
import org.zkoss.zul.Window;

public abstract class AbstractWizardViewModel<WSE extends IWizardEntity> {

    /**
     * Wired by id from the composed view in afterCompose; must not be used before
     * Selectors.wireComponents has run.
     */
    @Wire
    SideBar instanceSideBar;
    @Wire
    ActionButtonFooter instanceFooter;
    /**
     * Filled once by populateTabs from the tab manager's list and handed to the sidebar.
     */
    List<SideBarModel> sideBarModel = new ArrayList<>();
    List<ActionButtonFooterModel> footerModel = new ArrayList<>();

    /**
     * The ids given here must match the getFellow lookups in afterCompose, which can only find the
     * buttons after the footer has its models.
     */
    private void populateWizardButtons() {
        footerModel.add(new ActionButtonFooterModel("prevButton",ELFunctions.getLabel("Labels.sql-safe.prev"),true,Align.RIGHT));
        footerModel.add(new ActionButtonFooterModel("nextButton",ELFunctions.getLabel("Labels.sql-safe.next"),false,Align.RIGHT));
        footerModel.add(new ActionButtonFooterModel("saveButton",ELFunctions.getLabel("Labels.sql-safe.finish"),false,Align.RIGHT));
        footerModel.add(new ActionButtonFooterModel("cancelButton",ELFunctions.getLabel("Labels.sql-safe.cancel"),false,Align.RIGHT));

        instanceFooter.setFooterModels(footerModel);
    }

    /**
     * With the tabs panel hidden getWizardTabList returns null, so the sidebar gets an empty model
     * list. This must run after tabManager.initTabs has built the tabs.
     */
    private void populateTabs() {
        List<WizardTab> tabList = getWizardTabList();
        if(tabList != null)
        {
            for(WizardTab tab: tabList)
            {
                sideBarModel.add(tab);
            }
        }
        instanceSideBar.setSidebarModels(sideBarModel);
    }


    private static final Logger logger = Logger.getLogger(AbstractWizardViewModel.class);

    public static final String WIZARD_ENTITY_ID_ARG = "wizard-entity-id-arg";
    public static final String SHOW_SUMMARY_STEP_ARG = "show-summary-step-arg";
    public static final String SHOW_PROPERTIES_FOR_GUEST_ARG = "show-properties-for-guest-arg";
    public static final String TYPE_OF_WIZARD = "type-of-wizard-arg";

    public static final String DEFAULT_GUID_VALUE = "00000000-0000-0000-0000-000000000000";
    public static final long DEFAULT_ID_VALUE = 0l;

    /**
     * Formatted with the component type and then the field name, e.g. "Button" and "prevButton".
     */
    private static String MSG_COMPONENT_NOT_EXISTS = " %s component with id '%s' does not exist ";

    /**
     * Read in afterCompose rather than init, so the listener is only available once the view is
     * composed.
     */
    protected static final String LISTENER_ARG = "listener_arg";

    /**
     * A null id means create mode; see isEditable.
     */
    private Long wizardEntityId;
    private String typeOfWizard;

    protected WizardListener listener;

    /**
     * Matched by CSS class, not by id; closing the wizard means detaching this window.
     */
    @Wire(".wizard-window-class-wire-id")
    private Window wizardWindow;

    @Wire
    protected Panelchildren mainPanelChildren;

    /**
     * Not wired; afterCompose looks these up by id in the footer.
     */
    protected Button cancelButton;
    protected Button prevButton;
    protected Button nextButton;
    protected Button saveButton;

    /**
     * Copied from the current step on every step change and published to the binder as "tips" and
     * "helpUrl".
     */
    private String tips;
    private String helpUrl = "";

    /**
     * One mutable object handed to every step hook and to doSave; resetSaveEntity replaces it.
     */
    private WSE wizardEntity;

    /**
     * Created at the start of init; tabManager only when isTabsPanelVisible is true at that point.
     */
    protected WizardStepManager stepManager;
    protected WizardTabManager tabManager;

    protected boolean showPropertiesForGuest;

    private final static String TABS_VM_ID = "tabs_vm";

    public WizardStepManager getStepManager() {
        return stepManager;
    }

    public WizardTabManager getTabManager() {
        return tabManager;
    }

    public abstract String getTitle();

    public String getTips() {
        return tips;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public WSE getWizardEntity() {
        return wizardEntity;
    }

    /**
     * Called at the very start of init, before the execution args are stored, so an override
     * cannot read wizardEntityId or typeOfWizard yet.
     */
    protected WizardStepManager createStepManager() {
        return new WizardStepManager(this);
    }

    protected WizardTabManager createTabManager() {
        return new WizardTabManager(this);
    }

    /**
     * Called from init and resetSaveEntity; returning null makes either one throw a
     * RuntimeException.
     */
    protected abstract WSE createSaveEntity();

    /**
     * Later step hooks and doSave receive the new object, since they read the wizardEntity field
     * at call time.
     */
    public final void resetSaveEntity() {
        createSaveEntityOrException();
    }

    /**
     * Called last in init, so the entity and execution args are already available to the subclass.
     */
    public abstract void registerSteps(WizardStepManager stepManager);

    public Long getWizardEntityId() {
        return wizardEntityId;
    }

    public void setWizardEntityId(Long wizardEntityId) {
        this.wizardEntityId = wizardEntityId;
    }

    public String getTypeOfWizard() {
        return typeOfWizard;
    }

    public void setTypeOfWizard(String typeOfWizard) {
        this.typeOfWizard = typeOfWizard;
    }

    /**
     * Runs before the view is composed, so no wired component is usable here; UI setup waits for
     * afterCompose. The order is fixed: managers, args, onBeforeInit, entity, onAfterCreateEntity,
     * registerSteps.
     */
    @Init
    public void init(@ContextParam(ContextType.VIEW) Component view,
                     @ContextParam(ContextType.BIND_CONTEXT) BindContext bindComposer,
                     @ExecutionArgParam(WIZARD_ENTITY_ID_ARG) Long wizardEntityId,
                     @ExecutionArgParam(SHOW_PROPERTIES_FOR_GUEST_ARG) boolean showPropertiesForGuest,
                     @ExecutionArgParam(TYPE_OF_WIZARD) String typeOfWizard)

    {
        stepManager = createStepManager();

        if(isTabsPanelVisible())
        {
            tabManager = createTabManager();
        }

        this.wizardEntityId = wizardEntityId;
        this.showPropertiesForGuest = showPropertiesForGuest;
        this.typeOfWizard = typeOfWizard;

        onBeforeInit();

        createSaveEntityOrException();

        onAfterCreateEntity();

        registerSteps(stepManager);
    }

    /**
     * Runs after the entity exists and before the steps are registered.
     */
    protected void onAfterCreateEntity() {
    }

    /**
     * Runs after the execution args are stored and before the entity is created.
     */
    protected void onBeforeInit() {
    }

    private void createSaveEntityOrException() {
        wizardEntity = createSaveEntity();

        if (wizardEntity == null) {
            throw new RuntimeException(" wizardEntity must not be null! ");
        }
    }

    /**
     * Any non-null id counts as editing, including 0.
     */
    public boolean isEditable() {
        return getWizardEntityId() != null;
    }

    public boolean isReadOnly(){
        return  !SessionUtil.canAccess();
    }

    /**
     * Wiring must come first because the window, footer, sidebar and main panel fields are used
     * straight after. The first step is shown here rather than in init because the steps need the
     * composed main panel.
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view,
                             @ContextParam(ContextType.BIND_CONTEXT) BindContext bindContext,
                             @ExecutionArgParam(LISTENER_ARG) WizardListener listener)
    {
        Selectors.wireComponents(view, this, false);
        populateWizardButtons();

        // stopPropagation keeps the window's own close handling from running, so the window is
        // detached only when close() gets a confirmation.
        wizardWindow.addEventListener("onClose", new EventListener<Event>() {

            @Override
            public void onEvent(Event t) throws Exception {
                close();
                t.stopPropagation();
            }
        });

        prevButton = (Button) instanceFooter.getFellow("prevButton");
        prevButton.addEventListener("onClick", new EventListener<Event>() {

            @Override
            public void onEvent(Event t) throws Exception {
               prevButtonClick();
            }
        });

        nextButton = (Button)instanceFooter.getFellow("nextButton");
        nextButton.addEventListener("onClick", new EventListener<Event>() {

            @Override
            public void onEvent(Event t) throws Exception {
                nextButtonClick();
            }
        });

        saveButton = (Button)instanceFooter.getFellow("saveButton");
        saveButton.addEventListener("onClick", new EventListener<Event>() {

            @Override
            public void onEvent(Event t) throws Exception {
                saveButtonClick();
            }
        });

        cancelButton = (Button)instanceFooter.getFellow("cancelButton");
        cancelButton.addEventListener("onClick", new EventListener<Event>() {

            @Override
            public void onEvent(Event t) throws Exception {
                cancelButtonClick();
            }
        });

        // The click handlers above read this field at click time, not when they are registered.
        this.listener = listener;

        checkRequiredComponentsExistOrException();

        // The wizard starts with Previous disabled and Finish shown only as hasToShowFinishButton
        // decides.
        applyBeginButtonsState();

        stepManager.initSteps(mainPanelChildren);

        IStep firstStep = stepManager.getCurrentStep();

        // Tabs are built from the registered steps in the map's iteration order.
        if(isTabsPanelVisible()){
            tabManager.initTabs(new ArrayList<IStep>(stepManager.getRegisteredSteps().values()));
        }

        // A disabled first step is skipped with goNext, which also marks its tab completed and
        // posts the change notifications.
        if (firstStep.isEnable()) {

            if(isTabsPanelVisible()){
                tabManager.markActive(firstStep.getTab());
            }

            tips = firstStep.getTips();
            helpUrl = firstStep.getHelpUrl();
            firstStep.onShow(getWizardEntity(), true);
            firstStep.onBeforeNotifyStepChanged();
        } else {
            goNext();
        }

        // Runs after the tabs exist so the sidebar receives the populated list.
        populateTabs();
        // Subclass hook that runs last, once buttons, steps, tabs and the sidebar are all set up.
        doAfterCompose();
    }

    protected void doAfterCompose() {
    }

    private void applyBeginButtonsState() {
        saveButton.setVisible(hasToShowFinishButton());
        nextButton.setVisible(true);
        prevButton.setDisabled(true);
    }

    private void checkRequiredComponentsExistOrException() {

        if (wizardWindow == null) {
            throw new RuntimeException(String.format(MSG_COMPONENT_NOT_EXISTS, "Window", "wizardWindow"));
        }

        if (prevButton == null) {
            throw new RuntimeException(String.format(MSG_COMPONENT_NOT_EXISTS, "Button", "prevButton"));
        }

        if (nextButton == null) {
            throw new RuntimeException(String.format(MSG_COMPONENT_NOT_EXISTS, "Button", "nextButton"));
        }

        if (saveButton == null) {
            throw new RuntimeException(String.format(MSG_COMPONENT_NOT_EXISTS, "Button", "saveButton"));
        }

        if (cancelButton == null) {
            throw new RuntimeException(String.format(MSG_COMPONENT_NOT_EXISTS, "Button", "cancelButton"));
        }

        if (mainPanelChildren == null) {
            throw new RuntimeException(String.format(MSG_COMPONENT_NOT_EXISTS, "Panelchildren", "mainPanelChildren"));
        }
    }

    /**
     * The window is detached only when the user confirms; cancelButtonClick relies on this by
     * checking whether the window still has a page.
     */
    public final void close() {
        if(WebUtil.showConfirmationBoxWithIcon(ELFunctions.getMessage("Messages.Main.are-you-sure-you-want-to-close-the-wizard"),ELFunctions.getMessage("Messages.close-wizard"))) {
            Clients.clearBusy();
            wizardWindow.detach();
        }
    }

    /**
     * The null check lets this be called even when the window was never wired.
     */
    public final void closeWithoutConfirmation() {
        if(wizardWindow != null) {
            wizardWindow.detach();
        }
    }

    /**
     * Read in both init and afterCompose; an override must return the same value each time,
     * because tabManager is only created when it returns true in init.
     */
    public boolean isTabsPanelVisible() {
        return true;
    }

    /**
     * Steps are looked up by their zul path. Re-enabling a step marks its tab completed, not
     * merely enabled, and the sidebar is then rebuilt.
     */
    public void disableStepByZul(String zulPath, boolean disable) {

        if (zulPath == null) {
            throw new NullPointerException();
        }

        IStep step = stepManager.getRegisteredStepOrException(zulPath);
        step.setEnable(!disable);

        if (disable) {
            tabManager.markDisabled(step.getTab());
        } else {
            tabManager.markCompleted(step.getTab());
        }
        notifyTabListChanged();
    }

    /**
     * Only the steps' enable flags change; no tab is re-marked before the sidebar is rebuilt.
     */
    public void disableEnableAllSteps(boolean enable) {

        Map<String, IStep> steps = stepManager.getRegisteredSteps();

        for (Map.Entry<String, IStep> entry : steps.entrySet()) {

            entry.getValue().setEnable(enable);
        }
        notifyTabListChanged();
    }

    /**
     * Bound as a command from the sidebar, which passes the clicked tab as "tabModel".
     */
    @Command
    public void onTabClick(@BindingParam("tabModel") WizardTab wizardTab) {
        jumpTo(wizardTab.getOwner());
    }

    /**
     * Does nothing when the target is already the current step. Unlike goPrev and goNext, it marks
     * the tab active through the notifying call and does not rebuild the sidebar itself.
     */
    public void jumpTo(IStep stepToJumpTo) {

        if (!stepManager.getCurrentStep().equals(stepToJumpTo)) {
            stepManager.jumpTo(stepToJumpTo, wizardEntity);
            IStep step = stepManager.getCurrentStep();

            tabManager.markActive(step.getTab());

            updateTips(step);

            updateHelpUrl(step);

            updateButtonsVisibility(step);

            step.onBeforeNotifyStepChanged();

            notifyCurrentStepChanged();
        }
    }

    /**
     * If the step manager reports no current step after moving back, nothing on screen is updated.
     */
    public void goPrev() {
        stepManager.getCurrentStep();
        stepManager.prev(wizardEntity);
        IStep step = stepManager.getCurrentStep();

        if (step != null) {

            updateTips(step);

            updateHelpUrl(step);

            updateButtonsVisibility(step);

            if(isTabsPanelVisible()) {
                tabManager.markActiveWithoutNotify(step.getTab());
                notifyTabListChanged();
            }

            step.onBeforeNotifyStepChanged();

            notifyCurrentStepChanged();
        }
    }

    /**
     * The previous step is captured before moving so its tab can be marked completed. The flag is
     * passed straight to the step manager.
     */
    public void goNext(boolean removeCurrentStepFromStack) {
        IStep prevStep = stepManager.getCurrentStep();
        stepManager.next(removeCurrentStepFromStack, wizardEntity);

        IStep step = stepManager.getCurrentStep();

        if (step != null) {

            updateTips(step);

            updateHelpUrl(step);

            updateButtonsVisibility(step);

            if(isTabsPanelVisible()) {
                tabManager.markActiveWithoutNotify(step.getTab());
                tabManager.markCompletedWithoutNotify(prevStep.getTab());
                notifyTabListChanged();
            }

            step.onBeforeNotifyStepChanged();

            notifyCurrentStepChanged();
        }
    }

    public void goNext() {
        goNext(false);
    }

    /**
     * Published to the binder under "wizardTabList".
     */
    public List<WizardTab> getWizardTabList() {
        if (!isTabsPanelVisible()) {
            return null;
        }

        return tabManager.getWizardTabList();
    }

    /**
     * close() may be declined; if the window is still on a page the cancel stops here, otherwise
     * the current step's onCancel runs before the listener is told.
     */
    public void cancelButtonClick() {
        close();
        if (wizardWindow.getPage() != null) {
            return;
        }
        stepManager.getCurrentStep().onCancel(wizardEntity);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * The binder notification refreshes bindings on wizardTabList, and recreate rebuilds the
     * sidebar from its models.
     */
    void notifyTabListChanged() {
        BindUtils.postNotifyChange(null, null, this, "wizardTabList");
        instanceSideBar.recreate();
    }

    public void nextButtonClick() {
        goNext();
    }

    /**
     * && binds tighter than ||. With the defaults, create mode gives false && ... || false, so it
     * is hidden, and edit mode gives false || (true && true), so it is shown.
     */
    private boolean hasToShowFinishButton() {
        return !isEditable() && isAlwaysShowFinishButtonInCreateMode() || (isEditable() && isAlwaysShowFinishButtonInEditableMode());
    }

    private void updateButtonsVisibility(IStep step) {

        if(step == null) {
            logger.error(" Not able to update buttons visibility because step is null ");
            return ;
        }

        prevButton.setDisabled(stepManager.canMoveBack(step));

        boolean canMoveForward = stepManager.canMoveForward(step);
        nextButton.setVisible(canMoveForward);
        // Finish shows when no forward move is possible or the mode rule asks for it; e.g. a
        // middle step in create mode with defaults gives canMoveForward true and the rule false,
        // so only Next shows.
        saveButton.setVisible(!canMoveForward || hasToShowFinishButton());
    }

    protected boolean isAlwaysShowFinishButtonInCreateMode() {
        return false;
    }

    protected boolean isAlwaysShowFinishButtonInEditableMode() {
        return true;
    }

    /**
     * goPrev already posts these notifications when it finds a step; posting them here as well
     * covers the case where it found none.
     */
    public void prevButtonClick() {
        goPrev();
        notifyTipsStepChanged();
        notifyHelpUrlChanged();
        notifyCurrentStepChanged();
    }

    private void notifyTipsStepChanged() {
        BindUtils.postNotifyChange(null, null, this, "tips");
    }

    private void notifyHelpUrlChanged() {
        BindUtils.postNotifyChange(null, null, this, "helpUrl");
    }

    private void notifyCurrentStepChanged() {
        BindUtils.postNotifyChange(null, null, this, "currentStep");
    }

    /**
     * A null step clears the tips to an empty string instead of leaving the old ones.
     */
    private void updateTips(IStep step) {
        tips = step != null ? step.getTips() : "";
        notifyTipsStepChanged();
    }

    private void updateHelpUrl(IStep step) {
        helpUrl = step != null ? step.getHelpUrl() : "";
        notifyHelpUrlChanged();
    }

    /**
     * An invalid current step stops the finish silently and the window stays open. Only the
     * current step's onBeforeNext and onFinish run. If doSave throws, the listener is not told and
     * the window is not detached.
     */
    public void saveButtonClick() {

        if (!stepManager.getCurrentStep().isValid()) {
            return;
        }

        Clients.showBusy(ELFunctions.getLabel("Messages.saving"));

        stepManager.getCurrentStep().onBeforeNext(wizardEntity);
        stepManager.getCurrentStep().onFinish(wizardEntity);
        // doSave may open a modal dialog that waits for the user: the busy mask must not stay over it
        Clients.clearBusy();
        doSave(wizardEntity);

        if (listener != null) {
            listener.onFinish();
        }
        wizardWindow.detach();
    }

    protected abstract void doSave(WSE wizardEntity);

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getPrevButton() {
        return prevButton;
    }

    public Button getNextButton() {
        return nextButton;
    }

    public Button getSaveButton() {
        return saveButton;
    }

    /**
     * Published to the binder as "currentStep" by notifyCurrentStepChanged.
     */
    public IStep getCurrentStep() {
        return stepManager.getCurrentStep();
    }

    protected static void showWizard(String zulPath, Map<?, ?> args) {
        Window window = (Window) Executions.createComponents(zulPath, null, args);
        window.doHighlighted();
    }

    /**
     * Guest mode forces Previous to read as disabled whatever the button's own state.
     */
    public boolean isPrevButtonDisabled() {
        return showPropertiesForGuest || getPrevButton().isDisabled();
    }

    public boolean isShowPropertiesForGuest() {
        return showPropertiesForGuest;
    }

    /**
     * onCancel is called only after a confirmed cancel, and onFinish only after doSave returns.
     */
    public static interface WizardListener {

        void onCancel();

        void onFinish();
    }
}
