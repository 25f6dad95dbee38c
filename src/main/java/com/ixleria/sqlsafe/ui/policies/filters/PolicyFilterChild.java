/*
 * Builds a generic FilterChild, one selectable option of a filter, by copying id, integer code,
 * value and label from a PoliciesOptionFilterValues constant.
 */
package com.ixleria.sqlsafe.ui.policies.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;

public class PolicyFilterChild extends FilterChild {
    private PoliciesOptionFilterValues filter;

    public PolicyFilterChild(PoliciesOptionFilterValues filter) {
        this.filter = filter;
        this.id = filter.getId();
        this.intValue = filter.getIntValue();
        this.value = filter.getValue();
        this.label = filter.getLabel();
    }
}
