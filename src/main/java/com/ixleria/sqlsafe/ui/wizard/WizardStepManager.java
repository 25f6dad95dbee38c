package com.ixleria.sqlsafe.ui.wizard;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.Binder;
import org.zkoss.bind.impl.BinderUtil;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Panelchildren;

/**
 * Creates the steps of a wizard from their registered zul paths and moves between them.
 * All step views are created once in the wizard's main panel; only the current one is visible.
 * Each step view's root component applies the BindComposer with its step view model.
 */
public class WizardStepManager {

    /** Creation arg holding the parent wizard view model (read by AbstractStep while it is created). */
    public static final String PARENT_WIZARD_VIEW_MODEL_ARG = "parent-wizard-view-model-arg";

    private final AbstractWizardViewModel parentWizardViewModel;

    private final List<String> registeredZulPaths = new ArrayList<>();
    private final Map<String, IStep> registeredSteps = new LinkedHashMap<>();

    /** Steps visited before the current one; prev goes back to the top one. */
    private final Deque<IStep> visitedSteps = new ArrayDeque<>();

    private IStep currentStep;

    WizardStepManager(AbstractWizardViewModel parentWizardViewModel) {
        if (parentWizardViewModel == null) {
            throw new IllegalArgumentException(" Parent parentWizardViewModel must not be null ");
        }
        this.parentWizardViewModel = parentWizardViewModel;
    }

    public void registerStep(String zulPath) {
        registeredZulPaths.add(zulPath);
    }

    /**
     * Creates the registered step views in the given panel, gives each step view model its parent and root,
     * then calls onAfterWire on every step and shows the first enabled one.
     *
     * @param mainPanelChildren the wizard's main panel
     */
    @SuppressWarnings("unchecked")
    public void initSteps(Panelchildren mainPanelChildren) {
        Map<Object, Object> args = new HashMap<>(Executions.getCurrent().getArg());
        args.put(PARENT_WIZARD_VIEW_MODEL_ARG, parentWizardViewModel);

        for (String zulPath : registeredZulPaths) {
            Component root = Executions.createComponents(zulPath, mainPanelChildren, args);
            Binder binder = BinderUtil.getBinder(root);
            if (binder == null || !(binder.getViewModel() instanceof IStep)) {
                throw new IllegalStateException(" The root of step '" + zulPath + "' has no IStep view model ");
            }
            IStep step = (IStep) binder.getViewModel();
            step.init(parentWizardViewModel, root);
            // steps without an @AfterCompose of their own get their @Wire fields here
            Selectors.wireComponents(root, step, false);
            step.setVisible(false);
            registeredSteps.put(zulPath, step);
        }

        for (IStep step : registeredSteps.values()) {
            step.onAfterWire();
            // onAfterWire fills the step's models after the view's first load
            BinderUtil.getBinder(step.getRootStepComponent()).notifyChange(step, "*");
        }

        for (IStep step : registeredSteps.values()) {
            if (step.isEnable()) {
                currentStep = step;
                break;
            }
        }
        if (currentStep == null && !registeredSteps.isEmpty()) {
            currentStep = registeredSteps.values().iterator().next();
        }
        if (currentStep != null) {
            currentStep.setVisible(true);
        }
    }

    public IStep getCurrentStep() {
        return currentStep;
    }

    /**
     * @return the steps keyed by zul path, in registration order
     */
    public Map<String, IStep> getRegisteredSteps() {
        return registeredSteps;
    }

    public IStep getRegisteredStepOrException(String zulPath) {
        IStep step = registeredSteps.get(zulPath);
        if (step == null) {
            throw new IllegalArgumentException(" Step '" + zulPath + "' is not registered ");
        }
        return step;
    }

    /**
     * Moves to the next enabled step if the current one is valid.
     *
     * @param removeCurrentStepFromStack true if Back must not return to the current step
     * @param wizardEntity the wizard's entity
     */
    public void next(boolean removeCurrentStepFromStack, IWizardEntity wizardEntity) {
        IStep step = currentStep;
        if (step.isEnable() && !step.isValid()) {
            return;
        }
        step.onBeforeNext(wizardEntity);

        IStep nextStep = findNextStep(step);
        if (nextStep == null) {
            return;
        }
        if (!removeCurrentStepFromStack) {
            visitedSteps.push(step);
        }
        show(nextStep, wizardEntity, true);
    }

    /**
     * Goes back to the previously visited step.
     *
     * @param wizardEntity the wizard's entity
     */
    public void prev(IWizardEntity wizardEntity) {
        if (visitedSteps.isEmpty()) {
            return;
        }
        currentStep.onBeforePrev(wizardEntity);
        show(visitedSteps.pop(), wizardEntity, false);
    }

    /**
     * Moves to the given step: forward (after the current one in registration order) only if the current step is valid,
     * backward by dropping the visited steps from the given one on.
     *
     * @param stepToJumpTo the step to show
     * @param wizardEntity the wizard's entity
     */
    public void jumpTo(IStep stepToJumpTo, IWizardEntity wizardEntity) {
        if (stepToJumpTo == currentStep) {
            return;
        }
        List<IStep> steps = new ArrayList<>(registeredSteps.values());
        boolean forward = steps.indexOf(stepToJumpTo) > steps.indexOf(currentStep);

        if (forward) {
            if (currentStep.isEnable() && !currentStep.isValid()) {
                return;
            }
            currentStep.onBeforeNext(wizardEntity);
            visitedSteps.push(currentStep);
        } else {
            currentStep.onBeforePrev(wizardEntity);
            if (visitedSteps.contains(stepToJumpTo)) {
                while (visitedSteps.pop() != stepToJumpTo) {
                    // drop the steps visited after the target
                }
            }
        }
        show(stepToJumpTo, wizardEntity, forward);
    }

    /**
     * @return true if the Back button must be disabled on the given step
     */
    public boolean canMoveBack(IStep step) {
        return step.isFirst() || visitedSteps.isEmpty();
    }

    /**
     * @return true if there is an enabled step after the given one
     */
    public boolean canMoveForward(IStep step) {
        return findNextStep(step) != null;
    }

    private void show(IStep step, IWizardEntity wizardEntity, boolean wasMovedForward) {
        currentStep.setVisible(false);
        currentStep = step;
        step.setVisible(true);
        step.onShow(wizardEntity, wasMovedForward);
    }

    /** The step's declared next step (null: the next registered one), skipping disabled steps. */
    private IStep findNextStep(IStep step) {
        IStep nextStep = declaredNextStep(step);
        while (nextStep != null && !nextStep.isEnable()) {
            nextStep = declaredNextStep(nextStep);
        }
        return nextStep;
    }

    private IStep declaredNextStep(IStep step) {
        String nextStepZul = step.getNextStepZul();
        if (nextStepZul != null) {
            return getRegisteredStepOrException(nextStepZul);
        }
        List<IStep> steps = new ArrayList<>(registeredSteps.values());
        int index = steps.indexOf(step);
        return index + 1 < steps.size() ? steps.get(index + 1) : null;
    }
}
