/*
 * A date input for a filter panel that announces value changes through a custom event. The
 * constructor loads the date box template into itself, wires the inner Datebox and the @Listen
 * handlers, and then sets the server's default time zone on the box. Edits and the Enter key post
 * a change event from this component, but only when the value differs from the last one seen.
 * Removal posts a separate event to the parent. Clearing empties both the stored value and the
 * visible text.
 */
package com.ixleria.sqlsafe.ui.components.filter.elements;

import java.util.Date;
import java.util.TimeZone;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;

public class FilterDateBox extends Div implements FilterElement {
    public static final String ON_DATE_CHANGE = "onDateFilterChanged";
    public static final String ON_DATE_REMOVE = "onDateFilterRemoved";
    private static final long serialVersionUID = 1L;

    @Wire
    private Datebox filterDateValue;

    private String placeholder;
    private String parentFilterId;
    /**
     * Starts at the construction instant rather than null, so the first entered date is compared
     * against that moment.
     */
    private Date _lastValue = new Date();
    private VisualFilter visualFilter;

    public FilterDateBox() {
        createComponents();
        wireComponents();
        wireEventListeners();
        filterDateValue.setTimeZone(TimeZone.getDefault());
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        this.filterDateValue.setPlaceholder(placeholder);
    }

    public Date getValue() {
        return filterDateValue.getValue();
    }

    /**
     * Also records the value as the last one seen, so a change event later fires only when the
     * user enters something different.
     */
    public void setValue(Date value) {
        this._lastValue = value;
        this.filterDateValue.setValue(value);
    }

    public String getParentFilterId() {
        return parentFilterId;
    }

    public void setParentFilterId(String parentFilterId) {
        this.parentFilterId = parentFilterId;
    }

    private void createComponents() {
        Executions.createComponents("~./sqlsafe/parts/components/filter/filter-datebox.zul", this, null);
    }

    private void wireComponents() {
        Selectors.wireComponents(this, this, false);
    }

    private void wireEventListeners() {
        Selectors.wireEventListeners(this, this);
    }

    @Listen("onChange = #filterDateValue; onOK = #filterDateValue")
    public void dateChanged(Event event) {
        // A null last value always counts as a change. After a clear, even confirming an empty box
        // posts the event.
        if (_lastValue == null || !_lastValue.equals(this.getValue())) {
            Events.postEvent(this, new DateFilterChangeEvent(ON_DATE_CHANGE));
        }
        _lastValue = this.getValue();
    }

    /**
     * Its accessors read the component's state at the time they are called, not a copy taken when
     * the event was posted. A handler therefore sees the value as it stands at delivery.
     */
    public class DateFilterChangeEvent extends Event {
        private static final long serialVersionUID = 1L;

        public DateFilterChangeEvent(String eventName) {
            super(eventName, FilterDateBox.this);
        }

        public String getFilterId() {
            return FilterDateBox.this.getParentFilterId();
        }

        public Date getEnteredValue() {
            return FilterDateBox.this.getValue();
        }

        public void clearSetValue() {
            FilterDateBox.this.cleanFilter();
        }
    }

    @Override
    public void removeFilter() {
        // Posted to the parent rather than to this box, so listeners on the enclosing filter
        // receive it.
        Events.postEvent(this.getParent(), new DateFilterChangeEvent(ON_DATE_REMOVE));
    }

    @Override
    public void cleanFilter() {
        this.setValue(null);
        this.filterDateValue.setText("");
    }
}
