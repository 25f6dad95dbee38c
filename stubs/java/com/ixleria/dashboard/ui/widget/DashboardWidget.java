package com.ixleria.dashboard.ui.widget;

import org.zkoss.zul.Div;

/**
 * Stand-in for the Ixleria Dashboard host's DashboardWidget (tag "dashboard-widget"): the root of a dashboard
 * widget, a plain Div.
 */
public class DashboardWidget extends Div {
	private static final long serialVersionUID = 1L;
}
