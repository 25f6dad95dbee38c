/*
 * Wizard sidebar macro that composes its ZUL page and holds the list of step models it shows.
 */
package com.ixleria.server.web.component.zul.wizard;

import java.util.List;

import org.zkoss.zk.ui.HtmlMacroComponent;

public class SideBar extends HtmlMacroComponent {

	private List<SideBarModel> sidebarModels;

    public SideBar() {
        setMacroURI("~./sqlsafe/genericWizard/wizard-side-bar.zul");
        compose();
    }

	public List<SideBarModel> getSidebarModels() {
		return sidebarModels;
	}

	/**
	 * recreate rebuilds the macro so the page shows this list; the wizard passes back the same
	 * list after changing its entries.
	 */
	public void setSidebarModels(List<SideBarModel> sidebarModels) {
		this.sidebarModels = sidebarModels;
		this.recreate();
	}
}
