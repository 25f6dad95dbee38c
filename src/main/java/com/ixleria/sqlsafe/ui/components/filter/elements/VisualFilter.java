package com.ixleria.sqlsafe.ui.components.filter.elements;

import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;
import com.ixleria.sqlsafe.ui.components.filter.model.FilterType;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Label;
import org.zkoss.zul.Span;

/**
 * One applied filter value shown above a grid as "Filter name: value x";
 * a click on it removes that value from the filter.
 */
public class VisualFilter extends Span {
	private static final long serialVersionUID = 1L;

	private Filter filter;
	private String filterValue;

	/**
	 * @param filter the filter the value belongs to
	 * @param filterValue an option's value, one text value or a "from--to" range
	 */
	public VisualFilter(Filter filter, String filterValue) {
		this.filter = filter;
		this.filterValue = filterValue;
		setSclass("visual-filter");
		setStyle("margin-right:8px; cursor:pointer");
		appendChild(new Label(ELFunctions.getLabel(filter.getFilterName()) + ": " + getShownValue()));
		appendChild(new Label(" x"));
	}

	private String getShownValue() {
		if (filter.getFilterType().getInputType() == FilterType.InputType.OPTIONS) {
			for (FilterChild filterChild : filter.getFilterChildren()) {
				if (filterChild.getValue().equals(filterValue)) {
					return ELFunctions.getLabel(filterChild.getLabel());
				}
			}
		}
		return filterValue.replace("--", " - ");
	}

	public Filter getFilter() {
		return filter;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setOnClickEventListener(EventListener<Event> listener) {
		addEventListener(Events.ON_CLICK, listener);
	}

	/**
	 * @return the VisualFilter the event's target is or lies in, or null
	 */
	public static VisualFilter getVisualFilterFromEvent(Event event) {
		Component component = event.getTarget();
		while (component != null && !(component instanceof VisualFilter)) {
			component = component.getParent();
		}
		return (VisualFilter) component;
	}
}
