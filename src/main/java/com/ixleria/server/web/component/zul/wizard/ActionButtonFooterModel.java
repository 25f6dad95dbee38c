package com.ixleria.server.web.component.zul.wizard;

import com.ixleria.ccl.Align;

/**
 * One button of a wizard footer (macro ~./sqlsafe/genericWizard/wizard-footer.zul): its id, label, whether it starts
 * disabled, and where it sits.
 */
public class ActionButtonFooterModel {

	private String id;
	private String label;
	private boolean disabled;
	private Align align;

	public ActionButtonFooterModel(String id, String label, boolean disabled, Align align) {
		this.id = id;
		this.label = label;
		this.disabled = disabled;
		this.align = align;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
