/*
 * Wires a page's tab bar so that each tab leads to its own page. After composition, every child of
 * the wired tabs container gets a select listener. That listener redirects the browser to a path
 * built from the tab's id. The tab whose id plus ".zul" matches the file name of the current
 * request is shown as selected. The same file-name test keeps a redirect from reloading the page
 * that is already open.
 */
package com.ixleria.sqlsafe.ui.basepage;

import com.ixleria.sqlsafe.utils.WebUtil;

import java.io.File;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Vlayout;

public class TabBarComposer extends SelectorComposer<Vlayout>{

	private static final long serialVersionUID = 1L;
	private static final String ZUL_ENDING = ".zul";
	
	@Wire
    private Tabs tabs;

	@Override
	public void doAfterCompose(Vlayout component) throws Exception {
		super.doAfterCompose(component);
		List<Component> tabElements = tabs.getChildren();
		for (Component tab : tabElements) {
			// Each child of the tabs container must be a Tab, since any other child type fails
			// this cast.
			final Tab tabCtrl = (Tab) tab;
			
			EventListener<Event> actionListener = new SerializableEventListener<Event>() {
				
				private static final long serialVersionUID = 1L;
				@Override
				public void onEvent(Event event) throws Exception {
					String url = WebUtil.buildPathRelativeToCurrentProduct(event.getTarget().getId());
					
					if(!isCurrentPage(event.getTarget().getId()+ZUL_ENDING)){
						Executions.getCurrent().sendRedirect(url);
					}
					
				}
			};
			tabCtrl.addEventListener(Events.ON_SELECT, actionListener);
			if (isCurrentPage(tabCtrl.getId()+ZUL_ENDING)) {
    			tabCtrl.setSelected(true);
    		}
		}		
	}
	
	public void navTo(Event event){
		String url = WebUtil.buildPathRelativeToCurrentProduct("");
		if (!isCurrentPage(url)) {
			Executions.getCurrent().sendRedirect(url);
		}
	}
	
	/**
	 * Compares only the last path segment and ignores case. For example, a request path of
	 * /app/Home.zul and a tab id of home both give home.zul, so they match. Null or empty input
	 * never counts as the current page.
	 */
	private boolean isCurrentPage(String pageNameWithExtension) {
		if (pageNameWithExtension == null || pageNameWithExtension.isEmpty()) {
			return false;
		}
		String requestPath = Executions.getCurrent().getDesktop().getRequestPath();
		requestPath = new File(requestPath).getName();
		if (requestPath == null || requestPath.isEmpty()) {
			return false;
		}
		String pageName = new File(pageNameWithExtension).getName();
		return requestPath.equalsIgnoreCase(pageName);

	}

}
