package com.ixleria.common.dashboard.Composers;

import com.ixleria.dashboard.ui.widget.DashboardWidget;

import org.zkoss.zk.ui.select.SelectorComposer;

/**
 * Stand-in for the Ixleria Dashboard host's DashboardBaseWidgetComposer: composer base of a dashboard widget,
 * holding the widget's configuration.
 */
public abstract class DashboardBaseWidgetComposer<T extends DashboardWidget> extends SelectorComposer<T> {
	private static final long serialVersionUID = 1L;

	protected WidgetConfig config;

	@Override
	public void doAfterCompose(T widget) throws Exception {
		super.doAfterCompose(widget);
	}
}
