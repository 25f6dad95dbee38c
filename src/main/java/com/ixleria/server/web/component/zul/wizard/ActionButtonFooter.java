/*
 * Wizard footer macro that composes a ZUL page with Back, Next and Cancel buttons. Callers can
 * attach click handlers, enable or disable Back and relabel Next. The three button fields are
 * wired by id during compose in the constructor. Next keeps only one click handler at a time,
 * while Back and Cancel keep adding to the handlers they already have.
 */
package com.ixleria.server.web.component.zul.wizard;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Button;

public class ActionButtonFooter extends HtmlMacroComponent {

	public static final String DEFAULT_BACK_BUTTON_ID = "Back";
	public static final String DEFAULT_NEXT_BUTTON_ID = "Next";
	public static final String DEFAULT_CANCEL_BUTTON_ID = "Cancel";

	/**
	 * Wired by id from the macro page; these ids equal the DEFAULT_..._BUTTON_ID constants above.
	 */
	@Wire("#Back")
	private Button backButton;
	@Wire("#Next")
	private Button nextButton;
	@Wire("#Cancel")
	private Button cancelButton;
	
	public void setBackButtonListener(EventListener evt) {
		backButton.addEventListener("onClick", evt);
	}

	/**
	 * Every existing click handler is removed first, so the wizard can swap between its next
	 * handler and its finish handler without both firing.
	 */
	public void setNextButtonListener(EventListener evt) {
		Iterable<EventListener<? extends Event>> eventListeners = nextButton.getEventListeners("onClick");
		for (EventListener<? extends Event> eventListener : eventListeners) {
			nextButton.removeEventListener("onClick", eventListener);
		}
		nextButton.addEventListener("onClick", evt);
	}

	public void removeNextButtonListener(EventListener evt) {
		nextButton.removeEventListener("onClick", evt);
	}

	public void setCancelButtonListener(EventListener evt) {
		cancelButton.addEventListener("onClick", evt);
	}
	
	public List<ActionButtonFooterModel> footerModels = new ArrayList<ActionButtonFooterModel>();
	
    public ActionButtonFooter() {
        setMacroURI("~./sqlsafe/genericWizard/wizard-footer.zul");
        compose();
    }

	public List<ActionButtonFooterModel> getFooterModels() {
		return footerModels;
	}

	/**
	 * recreate rebuilds the macro's children from the new models; IxleriaWizard.create calls this
	 * before it attaches any button listeners.
	 */
	public void setFooterModels(List<ActionButtonFooterModel> footerModels) {
		this.footerModels = footerModels;
		this.recreate();
	}

	public void disableBackButton(){
		backButton.setDisabled(true);
	}

	public void enableBackButton(){
		backButton.setDisabled(false);
	}

	public void renameNextButton(String name) {
		nextButton.setLabel(name);
	}
}
