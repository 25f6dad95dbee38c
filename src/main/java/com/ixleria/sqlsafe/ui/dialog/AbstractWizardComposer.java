package com.ixleria.sqlsafe.ui.dialog;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * Base of the wizards whose steps live in one window: each step is a tips Div, a main content Div and a side-bar item.
 * One step is shown at a time; buttons "prevButton", "nextButton" and "saveButton" move between the steps and save
 * (the save button validates, then sends "onDoSave" to the window). Subclasses name the steps' order.
 */
public abstract class AbstractWizardComposer extends SelectorComposer<Window> {

	static final long serialVersionUID = 1L;

	private static final String ACTIVE_ITEM_SCLASS = "wizard-step-Active";
	private static final String INACTIVE_ITEM_SCLASS = "wizard-step-Inactive";

	@Wire
	protected Button prevButton;

	@Wire
	protected Button nextButton;

	@Wire
	protected Button saveButton;

	/** The components of one step. */
	protected static class StepComponents {
		private final Div tips;
		private final Div content;
		private final Vlayout item;

		public StepComponents(Div tips, Div content, Vlayout item) {
			this.tips = tips;
			this.content = content;
			this.item = item;
		}

		public Div getTips() {
			return tips;
		}

		public Div getContent() {
			return content;
		}

		public Vlayout getItem() {
			return item;
		}
	}

	private final List<StepComponents> visitedSteps = new ArrayList<>();

	private StepComponents activeStep;

	/** Shows the step and hides every other step seen so far; the buttons follow (no Back on the first, no Next on the last). */
	protected void activate(StepComponents step) {
		if (step == null) {
			return;
		}
		boolean known = false;
		for (StepComponents visited : visitedSteps) {
			known |= visited.getContent() == step.getContent();
		}
		if (!known) {
			visitedSteps.add(step);
		}
		hideAllSteps();
		show(step.getTips(), true);
		show(step.getContent(), true);
		if (step.getItem() != null) {
			step.getItem().setSclass(ACTIVE_ITEM_SCLASS);
		}
		activeStep = step;
		StepComponents first = getFirstStep();
		StepComponents last = getLastStep();
		if (prevButton != null) {
			prevButton.setDisabled(first != null && first.getContent() == step.getContent());
		}
		if (nextButton != null) {
			nextButton.setDisabled(last != null && last.getContent() == step.getContent());
		}
	}

	/** The main content Div of the step shown now. */
	protected Div getActiveMainContentDiv() {
		return activeStep == null ? null : activeStep.getContent();
	}

	private void hideAllSteps() {
		StepComponents first = getFirstStep();
		StepComponents last = getLastStep();
		List<StepComponents> all = new ArrayList<>(visitedSteps);
		if (first != null) {
			all.add(first);
		}
		if (last != null) {
			all.add(last);
		}
		for (StepComponents step : all) {
			show(step.getTips(), false);
			show(step.getContent(), false);
			if (step.getItem() != null) {
				step.getItem().setSclass(INACTIVE_ITEM_SCLASS);
			}
		}
	}

	private static void show(Component component, boolean visible) {
		if (component != null) {
			component.setVisible(visible);
		}
	}

	@Listen("onClick = #prevButton")
	public void onPrev(Event event) {
		activate(getPrevStep());
	}

	@Listen("onClick = #nextButton")
	public void onNext(Event event) {
		activate(getNextStep());
	}

	@Listen("onClick = #saveButton")
	public void onSave(Event event) {
		validate();
		Events.sendEvent("onDoSave", getSelf(), null);
	}

	/** Closes the wizard, after the user confirms when showWarningOnClose() says so. */
	public void closeWindow() {
		if (!showWarningOnClose() || WebUtil.showConfirmationBoxWithIcon(
				ELFunctions.getMessage("Messages.Main.are-you-sure-you-want-to-close-the-wizard"),
				ELFunctions.getMessage("Messages.close-wizard"))) {
			getSelf().detach();
		}
	}

	/** Whether closing asks the user first. */
	protected boolean showWarningOnClose() {
		return true;
	}

	protected abstract StepComponents getNextStep();

	protected abstract StepComponents getPrevStep();

	protected abstract StepComponents getFirstStep();

	protected abstract StepComponents getLastStep();

	public abstract void validate();

	public abstract void onDoSave(Event event);
}
