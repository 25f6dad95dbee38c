/*
 * Builds the filter panel of a grid page from its Filter objects and turns what the user enters
 * into a FilterData map keyed by column id. setFilters creates one row of inputs per filter and
 * records them in inputs, and readInputs reads them back into values joined by the values
 * separator or into from--to ranges. Every path that changes the filters goes through publish,
 * which first writes the published values into the shared Filter objects and then posts the data
 * on a session event queue. Saved views store the panel's inputs as JSON with the management
 * service, under the page name held in pageClass.
 */
package com.ixleria.sqlsafe.ui.components.filter.control;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.service.rest.FilterSelectorServiceRest;
import com.ixleria.sqlsafe.ui.components.filter.View;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.components.filter.elements.FilterDateBox;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;
import com.ixleria.sqlsafe.utils.DateUtils;
import com.ixleria.sqlsafe.utils.SQLSafeConstants;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;

/**
 * The filter selector of the grid pages (macro view ~./sqlsafe/components/filter/filterSelector.zul):
 * a panel with an input for each filter of the page, Apply and Clear, and the user's saved views.
 * It publishes the chosen FilterData on the session event queues "changeFilter" and "loadFilter".
 */
public class FilterSelector extends HtmlMacroComponent {
	private static final long serialVersionUID = 1L;

	public static final String CHANGE_FILTER_QUEUE = "changeFilter";
	public static final String LOAD_FILTER_QUEUE = "loadFilter";
	/**
	 * Separates the two bounds of a range value, as in 5--10.
	 */
	private static final String RANGE_SEP = "--";

	@Wire
	private Div filterPanel;
	@Wire
	private Rows filtersRows;
	@Wire
	private Textbox viewNameBox;
	@Wire
	private Listbox viewsList;

	private String pageClass;
	private List<Filter> filters = new ArrayList<Filter>();
	/**
	 * Kept in insertion order so readInputs walks the filters in their row order; each list holds
	 * one checkbox per option, one textbox or two range boxes.
	 */
	private Map<Filter, List<Component>> inputs = new LinkedHashMap<Filter, List<Component>>();

	public void setPageClass(String pageClass) {
		this.pageClass = pageClass;
	}

	/**
	 * Show an input for each filter, filled from the filter's set value
	 */
	public void setFilters(List<Filter> filters) {
		// The list is copied but its Filter objects are shared with the caller, and publish
		// changes their set values.
		this.filters = new ArrayList<Filter>(filters);
		filtersRows.getChildren().clear();
		inputs.clear();
		for (Filter filter : this.filters) {
			List<Component> boxes = new ArrayList<Component>();
			switch (filter.getFilterType().getInputType()) {
			case OPTIONS:
				for (FilterChild filterChild : filter.getFilterChildren()) {
					Checkbox checkbox = new Checkbox(ELFunctions.getLabel(filterChild.getLabel()));
					checkbox.setValue(String.valueOf(filterChild.getIntValue()));
					// An option is checked when its int value, not its display value, is among the
					// set values.
					checkbox.setChecked(filter.getTextValues().contains(String.valueOf(filterChild.getIntValue())));
					boxes.add(checkbox);
				}
				break;
			case TEXT:
				Textbox textbox = new Textbox(filter.getSetValue());
				textbox.setPlaceholder(ELFunctions.getLabel("Labels.sql-safe.filter.comma-separated-values"));
				boxes.add(textbox);
				break;
			case DIGIT_RANGE:
				String[] digits = splitRange(filter.getSetValue());
				for (int i = 0; i < 2; i++) {
					Intbox intbox = new Intbox();
					intbox.setPlaceholder(ELFunctions.getLabel(i == 0 ? "Labels.sql-safe.filter.from" : "Labels.sql-safe.filter.to"));
					// Only an optional minus sign followed by digits is parsed; any other bound
					// leaves the box empty.
					if (digits != null && digits[i].matches("-?\\d+")) {
						intbox.setValue(Integer.valueOf(digits[i]));
					}
					boxes.add(intbox);
				}
				break;
			case DATE_RANGE:
				String[] dates = splitRange(filter.getSetValue());
				for (int i = 0; i < 2; i++) {
					FilterDateBox dateBox = new FilterDateBox();
					dateBox.setPlaceholder(ELFunctions.getLabel(i == 0 ? "Labels.sql-safe.filter.from" : "Labels.sql-safe.filter.to"));
					// A range that is not exactly two parts, or a date that does not parse, leaves
					// the box empty.
					dateBox.setValue(dates == null ? null : parseDate(dates[i]));
					boxes.add(dateBox);
				}
				break;
			}
			Hlayout cell = new Hlayout();
			for (Component box : boxes) {
				cell.appendChild(box);
			}
			Row row = new Row();
			row.appendChild(new Label(ELFunctions.getLabel(filter.getFilterName())));
			row.appendChild(cell);
			filtersRows.appendChild(row);
			inputs.put(filter, boxes);
		}
	}

	/**
	 * Reload the names of the user's saved views of the page
	 */
	public void setViewsNames() {
		viewsList.getItems().clear();
		try {
			List<String> viewsNames = new FilterSelectorServiceRest().getViewsNames(pageClass);
			if (viewsNames != null) {
				for (String viewName : viewsNames) {
					viewsList.appendItem(viewName, viewName);
				}
				// The first name is selected so Load and Delete work at once; with no names
				// nothing is selected.
				viewsList.setSelectedIndex(viewsNames.isEmpty() ? -1 : 0);
			}
		} catch (ServiceException e) {
			// the list stays empty; the service has logged the failure
		}
	}

	/**
	 * Drop one value (an option's value or a text value) or the whole range from the filter
	 * and publish the filters left
	 */
	public void removeSpecificFilter(Filter filter, String value) {
		switch (filter.getFilterType().getInputType()) {
		case OPTIONS:
		case TEXT:
			List<String> values = filter.getTextValues();
			values.remove(value);
			for (FilterChild filterChild : filter.getFilterChildren()) {
				// For an option, the value passed is the option's value while the set value holds
				// its int value, so the matching int value is removed here; for text, the direct
				// remove above does the work.
				if (filterChild.getValue().equals(value)) {
					values.remove(String.valueOf(filterChild.getIntValue()));
				}
			}
			// An empty list clears the filter rather than leaving an empty string.
			filter.setSetValue(values.isEmpty() ? null : String.join(SQLSafeConstants.FILTER_VALUES_SEP, values));
			break;
		default:
			// A range can't be partly removed, so the whole range is cleared.
			filter.setSetValue(null);
		}
		FilterData filterData = new FilterData();
		// The data is rebuilt from every filter, so the other filters' values are kept.
		for (Filter each : filters) {
			if (each.getSetValue() != null && !each.getSetValue().isEmpty()) {
				filterData.put(each.getColumnId(), each.getSetValue());
			}
		}
		publish(CHANGE_FILTER_QUEUE, filterData);
	}

	@Listen("onClick = #filterButton")
	public void toggleFilterPanel() {
		filterPanel.setVisible(!filterPanel.isVisible());
	}

	@Listen("onClick = #applyButton")
	public void apply() {
		publish(CHANGE_FILTER_QUEUE, readInputs());
		// When readInputs throws for a half-filled range, nothing is published and the panel stays
		// open.
		filterPanel.setVisible(false);
	}

	@Listen("onClick = #clearButton")
	public void clear() {
		// Publishing empty data sets every filter's set value to null, while the panel inputs keep
		// what was entered.
		publish(CHANGE_FILTER_QUEUE, new FilterData());
	}

	@Listen("onClick = #saveViewButton")
	public void saveView() {
		String viewName = viewNameBox.getValue().trim();
		if (viewName.isEmpty()) {
			throw new WrongValueException(viewNameBox, ELFunctions.getLabel("Labels.sql-safe.filter.enter-view-name"));
		}
		try {
			// The panel's current inputs are saved, and these need not match the filter last
			// applied.
			new FilterSelectorServiceRest().saveView(new ObjectMapper().writeValueAsString(readInputs()), viewName, pageClass);
			viewNameBox.setValue("");
			setViewsNames();
		} catch (ServiceException | IOException e) {
			showError("Messages.sql-safe.filter.error-during-view-saving");
		}
	}

	@Listen("onClick = #loadViewButton")
	public void loadView() {
		if (viewsList.getSelectedItem() == null) {
			return;
		}
		try {
			View view = new FilterSelectorServiceRest().getView(viewsList.getSelectedItem().getLabel(), pageClass);
			// A missing view, or one without a filter, loads as empty data, which clears every
			// filter.
			FilterData filterData = view == null || view.getFilter() == null
					? new FilterData() : new ObjectMapper().readValue(view.getFilter(), FilterData.class);
			publish(LOAD_FILTER_QUEUE, filterData);
			filterPanel.setVisible(false);
		} catch (ServiceException | IOException e) {
			showError("Messages.sql-safe.filter.error-during-getting-filtered-view");
		}
	}

	@Listen("onClick = #deleteViewButton")
	public void deleteView() {
		if (viewsList.getSelectedItem() == null) {
			return;
		}
		try {
			new FilterSelectorServiceRest().deleteView(viewsList.getSelectedItem().getLabel(), pageClass);
			setViewsNames();
		} catch (ServiceException e) {
			showError("Messages.sql-safe.filter.error-during-view-deleting");
		}
	}

	/**
	 * Set the filters' values to the data (the grid reads only the values present)
	 * and publish the data on the session queue
	 */
	private void publish(String queueName, FilterData filterData) {
		for (Filter filter : filters) {
			// A column missing from the data gives null, so any filter not in the data is cleared.
			filter.setSetValue(filterData.get(filter.getColumnId()));
		}
		String eventName = CHANGE_FILTER_QUEUE.equals(queueName) ? "onChangeFilter" : "onLoadFilter";
		// The queue is created on first use and lives for the session, so listeners elsewhere in
		// the session receive the data.
		EventQueues.lookup(queueName, EventQueues.SESSION, true).publish(new Event(eventName, null, filterData));
	}

	/**
	 * @return the values entered in the panel, by column id
	 */
	private FilterData readInputs() {
		FilterData filterData = new FilterData();
		for (Map.Entry<Filter, List<Component>> entry : inputs.entrySet()) {
			List<Component> boxes = entry.getValue();
			List<String> values = new ArrayList<String>();
			String value = null;
			switch (entry.getKey().getFilterType().getInputType()) {
			case OPTIONS:
				for (Component box : boxes) {
					if (((Checkbox) box).isChecked()) {
						values.add((String) ((Checkbox) box).getValue());
					}
				}
				// With nothing checked the value is empty, and the filter is left out below.
				value = String.join(SQLSafeConstants.FILTER_VALUES_SEP, values);
				break;
			case TEXT:
				// Each piece is trimmed and empty pieces are dropped before the values are joined
				// again.
				for (String text : ((Textbox) boxes.get(0)).getValue().split(SQLSafeConstants.FILTER_VALUES_SEP_REGEXP)) {
					if (!text.trim().isEmpty()) {
						values.add(text.trim());
					}
				}
				value = String.join(SQLSafeConstants.FILTER_VALUES_SEP, values);
				break;
			case DIGIT_RANGE:
				value = range(boxes, ((Intbox) boxes.get(0)).getValue(), ((Intbox) boxes.get(1)).getValue());
				break;
			case DATE_RANGE:
				// This is the same date format parseDate uses, so a saved range reads back into
				// the date boxes.
				SimpleDateFormat dateFormat = new SimpleDateFormat(new DateUtils().getDateFormat());
				Date from = ((FilterDateBox) boxes.get(0)).getValue();
				Date to = ((FilterDateBox) boxes.get(1)).getValue();
				value = range(boxes, from == null ? null : dateFormat.format(from), to == null ? null : dateFormat.format(to));
				break;
			}
			if (value != null && !value.isEmpty()) {
				filterData.put(entry.getKey().getColumnId(), value);
			}
		}
		return filterData;
	}

	/**
	 * @return "from--to", null when both are empty; one empty bound is a wrong value
	 */
	private String range(List<Component> boxes, Object from, Object to) {
		if (from == null && to == null) {
			return null;
		}
		if (from == null || to == null) {
			// The error goes to the empty box: with only the from bound set, box 1 (the to box) is
			// marked.
			throw new WrongValueException(boxes.get(from == null ? 0 : 1), ELFunctions.getLabel("Labels.sql-safe.filter.enter-both-values"));
		}
		return from + RANGE_SEP + to;
	}

	private String[] splitRange(String value) {
		// Splits on the separator: 5--10 gives 5 and 10, and -5---3 gives -5 and -3; a value
		// without the separator gives one part and so null.
		String[] bounds = value == null ? null : value.split(RANGE_SEP);
		return bounds != null && bounds.length == 2 ? bounds : null;
	}

	private Date parseDate(String value) {
		try {
			return new SimpleDateFormat(new DateUtils().getDateFormat()).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	private void showError(String messageKey) {
		Messagebox.show(ELFunctions.getLabel(messageKey), ELFunctions.getLabel("Labels.sql-safe.error"), Messagebox.OK, Messagebox.ERROR);
	}
}
