/*
 * Generic multi-step wizard macro: a panel with a sidebar of step states, a holder of included
 * step pages and a footer of Back, Next and Cancel buttons. create sets these up in order: step
 * pages, sidebar models, title, footer, listeners, then step 1. Step changes go through
 * setStepNumber, which shows the matching include, updates the sidebar from the old and new
 * numbers, toggles Back and only then stores the number. The next and back handlers move the step
 * and swap the Next button between its next handler and the finish handler; the advanced variant
 * also calls validate, save and initialize on the step composers.
 */
package com.ixleria.server.web.component.zul.wizard;

import com.ixleria.ccl.Align;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.dialog.restore.database.Step3Composer;
import com.ixleria.sqlsafe.ui.dialog.restore.database.Step7Composer;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Include;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Vlayout;

public class IxleriaWizard extends HtmlMacroComponent {
    /**
     * Attribute on each step's root Div under which getStepComposer finds that step's composer.
     */
    private static final String  COMPOSER_ATTR_KEY = "$composer";

	@Wire
	private SideBar instanceSideBar;

	@Wire
	private ActionButtonFooter instanceFooter;

    private List<IxleriaWizardModel> wizardModels;

	@Wire
	private Panel wizardMainPanel;

    @Wire
    private Vlayout stepHolder;

    private List<Include> stepList;

	private EventListener onFinishListener;

    private EventListener nextButtonListener;

    private EventListener backButtonListener;

    // stepNumber contains step numbers from 1 to n
    private int stepNumber = 1;

	/**
	 * Step numbers for the restore-database shortcut: with verify checked, Next on step 3 jumps to
	 * step 7 and Back on step 7 returns to step 3.
	 */
	private int restoreDBstepComposer3 = 3;

	private int restoreDBstepComposer7 = 7;

	private EventListener DEFAULT_BACK_BUTTON_LISTENER = new EventListener() {
		@Override
		public void onEvent(Event event) throws Exception {
            int currentStep = getStepNumber();

			IWizardStep currentStepComposer = getStepComposer(currentStep);

			// The shortcut applies only when the step is 7 and its composer is a Step7Composer
			// with verify checked; otherwise the handler steps back by one and stops at 1.
			if (currentStep == restoreDBstepComposer7 && (currentStepComposer instanceof Step7Composer) &&
					((Step7Composer) currentStepComposer).isVerifyChecked()) {
				setStepNumber(restoreDBstepComposer3);
			} else if (currentStep > 1) {
				setStepNumber(currentStep - 1);
			}

            currentStep = getStepNumber();
			// On any step before the last, the Next label and handler are restored, which undoes
			// the finish swap made on the last step.
			if (currentStep < getWizardModels().size()) {
				instanceFooter.renameNextButton(ELFunctions.getMessage("Labels.sql-safe.next"));
				instanceFooter.removeNextButtonListener(onFinishListener);
				instanceFooter.setNextButtonListener(nextButtonListener);
			}
		}
	};

	private EventListener DEFAULT_NEXT_BUTTON_LISTENER = new EventListener() {
		@Override
		public void onEvent(Event event) throws Exception {
            int currentStep = getStepNumber();

			// Moves forward without validating; on the last step the number stays the same.
			if (currentStep < getWizardModels().size()) {
				setStepNumber(currentStep + 1);
			}

            currentStep = getStepNumber();
			// On the last step Next becomes Finish and runs onFinishListener instead of the next
			// handler.
			if (currentStep == getWizardModels().size()) {
				instanceFooter.renameNextButton(ELFunctions.getMessage("Labels.sql-safe.finish"));
				instanceFooter.removeNextButtonListener(nextButtonListener);
				instanceFooter.setNextButtonListener(onFinishListener);
			}
		}
	};


	/**
	 * Before each move this handler validates and saves the current step and initializes the
	 * target step. An exception from any of these calls propagates before setStepNumber, so the
	 * step does not change.
	 */
	private EventListener ADVANCED_NEXT_BUTTON_LISTENER = new EventListener() {
		@Override
		public void onEvent(Event event) throws Exception {
			int currentStepNumber = getStepNumber();

			if (currentStepNumber < getWizardModels().size()) {
				IWizardStep currentStep = getStepComposer(currentStepNumber);

				if (currentStepNumber == restoreDBstepComposer3 && (currentStep instanceof Step3Composer) &&
						((Step3Composer) currentStep).isVerifyChecked()) {
					// Example: on step 3 with verify checked, steps 4 to 6 are skipped and step 7
					// is initialized and shown.
					IWizardStep nextStep = getStepComposer(restoreDBstepComposer7);

					currentStep.validate();
					currentStep.save();

					nextStep.initialize();

					setStepNumber(restoreDBstepComposer7);
				} else {
					IWizardStep nextStep = getStepComposer(currentStepNumber + 1);

					currentStep.validate();
					currentStep.save();

					nextStep.initialize();

					setStepNumber(currentStepNumber + 1);
				}
			}

			currentStepNumber = getStepNumber();
			if (currentStepNumber == getWizardModels().size()) {
				// Unlike the default handler, this one keeps the Next label and handler when no
				// finish listener has been set.
				if (onFinishListener != null) {
					instanceFooter.renameNextButton(ELFunctions.getMessage("Labels.sql-safe.finish"));
					instanceFooter.removeNextButtonListener(nextButtonListener);
					instanceFooter.setNextButtonListener(onFinishListener);
				}
			}
		}
	};

    /**
     * Step numbers start at 1. The step's Include must have a Div as its first child that holds an
     * IWizardStep under $composer, or the casts throw; a number outside 1..size throws
     * IndexOutOfBoundsException.
     */
    public IWizardStep getStepComposer(int currentStepNumber) {
        Div stepDiv = (Div) stepList.get(currentStepNumber - 1).getChildren().get(0);

        return (IWizardStep) stepDiv.getAttribute(COMPOSER_ATTR_KEY);
    }

    public IxleriaWizard() {
        this.setMacroURI("~./sqlsafe/genericWizard/ixleria-wizard.zul");
        compose();
    }
    
    public void setWizardTitle(String title) {
        wizardMainPanel.setTitle(title);
    }
    
	public void setBackButtonListener(EventListener evt) {
        backButtonListener = evt;
        instanceFooter.setBackButtonListener(evt);
    }

	public void setNextButtonListener(EventListener evt) {
        nextButtonListener = evt;
        instanceFooter.setNextButtonListener(evt);
    }

	public void setCancelButtonListener(EventListener evt) {
        instanceFooter.setCancelButtonListener(evt);
		// Closing the panel fires the same cancel handler as the Cancel button.
		wizardMainPanel.addEventListener("onClose", evt);
    }
    
    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        // must be in this particular order: modifySideBar reads the previous step number
        modifySteps(stepNumber);
        modifySideBar(stepNumber);
		modifyFooterButtons(stepNumber);

        this.stepNumber = stepNumber;
    }

    /**
     * Leaves only the Include at index stepNumber - 1 visible, and changes visibility only where
     * it differs.
     */
    private void modifySteps(int stepNumber) {
        for (int i = 0; i < stepList.size(); i++) {
            Include step = stepList.get(i);
            if (step.isVisible() && (stepNumber - 1) != i) {
                step.setVisible(false);
            } else if (!step.isVisible() && (stepNumber - 1) == i) {
                step.setVisible(true);
            }
        }
    }

	/**
	 * Replays the stored next and back handlers with an empty event until the step matches the
	 * target. Both handlers must be set, and each call must move the step toward the target for
	 * the loops to end.
	 */
	public void gotoStep(int stepToGoto) throws Exception {
		Event dummyEvent = new Event("");

		while (getStepNumber() < stepToGoto) {
			nextButtonListener.onEvent(dummyEvent);
		}

		while (getStepNumber() > stepToGoto) {
			backButtonListener.onEvent(dummyEvent);
		}
	}

	public void modifyFooterButtons(int stepNumber) {
		if (stepNumber == 1) {
			instanceFooter.disableBackButton();
		} else {
			instanceFooter.enableBackButton();
		}
	}

	public int getByStepNumber(int stepNumber) {
		return stepNumber - 1;
	}

	/**
	 * Example: going from 2 to 3 marks entry 1 completed and entry 2 active; going back from 3 to
	 * 2 marks entry 2 inactive and entry 1 active.
	 */
	public void modifySideBar(int stepNumber) {
		int currentStep = getStepNumber();
		List<SideBarModel> sideBar = getInstanceSideBar();

		if (currentStep < stepNumber) {
			sideBar.get(getByStepNumber(currentStep)).setCompleted();
		} else {
			sideBar.get(getByStepNumber(currentStep)).setInactive();
		}

		sideBar.get(getByStepNumber(stepNumber)).setActive();
		instanceSideBar.setSidebarModels(sideBar);
	}

    public List<IxleriaWizardModel> getWizardModels() {
        return wizardModels;
    }

    /**
     * recreate rebuilds the macro for the new models. The Include children of stepHolder are then
     * collected in order as the step list and only the first is shown; stepNumber is not reset
     * here.
     */
    public void setWizardModels(List<IxleriaWizardModel> wizardModels) {
        this.wizardModels = wizardModels;
        this.recreate();

        stepList = new ArrayList<Include>();
        for (Component stepHolderChild : stepHolder.getChildren()) {
            if (stepHolderChild instanceof Include) {
                stepList.add((Include) stepHolderChild);
            }
        }

        modifySteps(1);
    }

	public List<SideBarModel> getInstanceSideBar() {
		return instanceSideBar.getSidebarModels();
	}

	public void setInstanceSideBar(List<SideBarModel> sideBar) {
		// The sidebar needs at least one entry, because entry 0 is marked active right away.
		if (!(sideBar.size() >= 1)) {
			throw new IllegalArgumentException("The model of sidebar should contain at least one element!");
		}

		sideBar.get(0).setActive();
		this.instanceSideBar.setSidebarModels(sideBar);
	}

	public List<ActionButtonFooterModel> getInstanceFooter() {
		return instanceFooter.getFooterModels();
	}

	public void setInstanceFooter(List<ActionButtonFooterModel> footer) {
		this.instanceFooter.setFooterModels(footer);
	}

	public void setDefaultInstanceFooter() {
		List<ActionButtonFooterModel> footerModel = new ArrayList<ActionButtonFooterModel>();

		ActionButtonFooterModel model = new ActionButtonFooterModel("Back", ELFunctions.getMessage("Labels.sql-safe.back"), true, Align.RIGHT);
		footerModel.add(model);

		model = new ActionButtonFooterModel("Next", ELFunctions.getMessage("Labels.sql-safe.next"), false, Align.RIGHT);
		footerModel.add(model);

		model = new ActionButtonFooterModel("Cancel", ELFunctions.getMessage("Labels.sql-safe.operation-history.actions.cancel"), false, Align.RIGHT);
		footerModel.add(model);

		setInstanceFooter(footerModel);
	}


	public void setDefaultBackButtonBehavior() {
		setBackButtonListener(DEFAULT_BACK_BUTTON_LISTENER);
	}

	public void setDefaultNextButtonBehavior() {
		setNextButtonListener(DEFAULT_NEXT_BUTTON_LISTENER);
	}

	public void setAdvancedNextButtonBehavior() { setNextButtonListener(ADVANCED_NEXT_BUTTON_LISTENER); }

	public void setDefaultButtonsBehavior() {
		setDefaultBackButtonBehavior();
		setDefaultNextButtonBehavior();
	}

	public void create(List<IxleriaWizardModel> stepModels, List<SideBarModel> sideBarModels, String title) {
		setWizardModels(stepModels);
		setInstanceSideBar(sideBarModels);
		setWizardTitle(title);
		setDefaultInstanceFooter();
		afterCompose();
		// Listeners are attached after setDefaultInstanceFooter, because its recreate rebuilds the
		// footer buttons.
		setDefaultButtonsBehavior();
		// Starting from the initial value 1, this marks sidebar entry 0 inactive and then active,
		// shows the first page and disables Back.
		setStepNumber(1);
	}

	/**
	 * The next handlers put this on the Next button once the last step is reached, so set it
	 * before that point.
	 */
	public void setFinishListener(EventListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}
}
