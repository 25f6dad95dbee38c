package com.ixleria.sqlsafe.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;

/**
 * Base of the wizard step view models. The step manager creates each step view with the parent wizard view model
 * in its args, so the parent is known from construction on; init(parent, root) then gives the step its root component.
 */
public abstract class AbstractStep<WVM extends AbstractWizardViewModel, WSE extends IWizardEntity> implements IStep<WVM, WSE> {

    private WVM parentWizardViewModel;
    private Component rootStepComponent;
    private boolean enable = true;

    @SuppressWarnings("unchecked")
    public AbstractStep() {
        parentWizardViewModel = (WVM) Executions.getCurrent().getArg().get(WizardStepManager.PARENT_WIZARD_VIEW_MODEL_ARG);
    }

    @Override
    public void init(WVM parentWizardViewModel, Component rootComponent) {
        this.parentWizardViewModel = parentWizardViewModel;
        this.rootStepComponent = rootComponent;
    }

    @Override
    public WVM getParentWizardViewModel() {
        return parentWizardViewModel;
    }

    @Override
    public Component getRootStepComponent() {
        return rootStepComponent;
    }

    @Override
    public void setVisible(boolean value) {
        rootStepComponent.setVisible(value);
    }

    /** Null means the next registered step. */
    @Override
    public String getNextStepZul() {
        return null;
    }

    @Override
    public void onAfterWire() {
    }

    @Override
    public boolean isFirst() {
        List<IStep> steps = registeredSteps();
        return !steps.isEmpty() && steps.get(0) == this;
    }

    @Override
    public boolean isLast() {
        List<IStep> steps = registeredSteps();
        return !steps.isEmpty() && steps.get(steps.size() - 1) == this;
    }

    private List<IStep> registeredSteps() {
        return new ArrayList<IStep>(parentWizardViewModel.getStepManager().getRegisteredSteps().values());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getTips() {
        return "";
    }

    /** Steps shown in the side bar return their tab. */
    @Override
    public WizardTab getTab() {
        return null;
    }

    @Override
    public String getHelpUrl() {
        return "";
    }

    @Override
    public void onBeforePrev(WSE wizardEntity) {
    }

    @Override
    public void onBeforeNext(WSE wizardEntity) {
    }

    @Override
    public void onFinish(WSE wizardEntity) {
    }

    @Override
    public void onCancel(WSE wizardEntity) {
    }

    @Override
    public void onShow(WSE wizardEntity, boolean wasMovedForward) {
    }

    @Override
    public void onBeforeNotifyStepChanged() {
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean value) {
        enable = value;
    }
}
