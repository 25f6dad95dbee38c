/*
 * Holds the label text, icon text and state of one wizard sidebar entry. Both constructors start
 * the entry Inactive. The setActive, setInactive and setCompleted methods switch between the three
 * states in any order.
 */
package com.ixleria.server.web.component.zul.wizard;

public class SideBarModel {

	public enum State {
		Active, Inactive, Completed;

		/**
		 * Returns the constant's declared name, so Completed yields "Completed".
		 */
		public String getName() {
			return name();
		}
	}

	private String text;
	private State currentState;
	private String iconText;

	public SideBarModel() {
		text = "";
		currentState = State.Inactive;
		iconText = "";
	}

	public SideBarModel(final String text, final String iconText) {

		this.text = text;
		currentState = State.Inactive;
		this.iconText = iconText;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setActive() {
		currentState = State.Active;
	}

	public void setInactive() {
		currentState = State.Inactive;
	}

	public void setCompleted() {
		currentState = State.Completed;
	}

	public String getIconText() {
		return iconText;
	}

	public void setIconText(final String iconText) {
		this.iconText = iconText;
	}

	public State getState() {
		return currentState;
	}

}
