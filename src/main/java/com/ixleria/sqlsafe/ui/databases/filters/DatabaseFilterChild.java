/*
 * Adapts a DatabasesOptionFilterValues entry into a generic FilterChild by copying its id, integer
 * value, value and label into the inherited fields, and keeps the source entry in filter.
 */
package com.ixleria.sqlsafe.ui.databases.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;

public class DatabaseFilterChild extends FilterChild {
    private DatabasesOptionFilterValues filter;

    public DatabaseFilterChild(DatabasesOptionFilterValues filter) {
        this.filter = filter;
        this.id = filter.getId();
        this.intValue  = filter.getIntValue();
        this.value = filter.getValue();
        this.label = filter.getLabel();
    }
}
