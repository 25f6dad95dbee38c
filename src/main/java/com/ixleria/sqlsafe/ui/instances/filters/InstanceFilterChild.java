/*
 * Adapts an InstancesOptionFilterValues entry to the generic FilterChild model by copying its id,
 * integer value, value and label into the inherited fields.
 */
package com.ixleria.sqlsafe.ui.instances.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;

public class InstanceFilterChild extends FilterChild {

    private InstancesOptionFilterValues filter;

    public InstanceFilterChild(InstancesOptionFilterValues filter) {
        this.filter = filter;
        this.id = filter.getId();
        this.intValue = filter.getIntValue();
        this.value = filter.getValue();
        this.label = filter.getLabel();
    }
}
