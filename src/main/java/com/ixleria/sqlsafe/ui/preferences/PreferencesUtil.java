package com.ixleria.sqlsafe.ui.preferences;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;

import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;

/**
 * Keeps the grid pages' preferences in the user's session, one bean per page
 * under its preferences name (e.g. "AgentsSessionDataBean"). Drill-downs set a
 * page's filters here before they open it.
 */
public class PreferencesUtil {

	private static final PreferencesUtil INSTANCE = new PreferencesUtil();

	public static PreferencesUtil getInstance() {
		return INSTANCE;
	}

	public CommonGridPreferencesBean getGridPreferencesInSession(String name) {
		Session session = Sessions.getCurrent();
		CommonGridPreferencesBean bean = (CommonGridPreferencesBean) session.getAttribute(name);
		if (bean == null) {
			bean = new CommonGridPreferencesBean();
			session.setAttribute(name, bean);
		}
		return bean;
	}

	public void setGridFilterPreferencesInSession(String name, FilterData filters) {
		getGridPreferencesInSession(name).setFilters(filters);
	}

	public void setGridPagingPreferencesInSession(String name, int rowsCount) {
		getGridPreferencesInSession(name).setGridRowsCount(rowsCount);
	}

	public void setGridSortingPreferencesInSession(String name, String columnId, boolean ascending) {
		CommonGridPreferencesBean bean = getGridPreferencesInSession(name);
		bean.setSortedColumnId(columnId);
		bean.setAscendingSortDirection(ascending);
	}
}
