package com.ixleria.sqlsafe.ui.components.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A saved filtered view of a grid page, as sent to and read from the management service:
 * the filter (FilterData as JSON) a user saved under a name for a page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class View {

	@JsonProperty("Filter")
	private String filter;

	@JsonProperty("PageName")
	private String pageName;

	@JsonProperty("ViewName")
	private String viewName;

	@JsonProperty("UserId")
	private int userId;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
