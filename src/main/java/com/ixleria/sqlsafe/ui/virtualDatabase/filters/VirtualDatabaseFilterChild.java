/*
 * Adapts a VirtualDatabaseOptionFilterValues constant to a FilterChild option by copying its id,
 * numeric code, value string and display label into the inherited fields.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;

public class VirtualDatabaseFilterChild extends FilterChild {


    private VirtualDatabaseOptionFilterValues filter;

    public VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues filter){
        this.filter = filter;
        id = filter.getId();
        intValue = filter.getIntValue();
        value = filter.getValue();
        label = filter.getLabel();
    }

}
