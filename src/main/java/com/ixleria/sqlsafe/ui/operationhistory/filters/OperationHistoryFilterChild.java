/*
 * Turns an OperationHistoryOptionFilterValues constant into the generic FilterChild model by
 * copying its id, codes and label.
 */
package com.ixleria.sqlsafe.ui.operationhistory.filters;

import com.ixleria.sqlsafe.ui.components.filter.model.FilterChild;

public class OperationHistoryFilterChild extends FilterChild {
    private OperationHistoryOptionFilterValues filter;
    
    public OperationHistoryFilterChild(OperationHistoryOptionFilterValues filter) {
        this.filter = filter;

        this.id = filter.getId();
        this.intValue = filter.getIntValue();
        this.value = filter.getValue();
        this.label = filter.getLabel();
    }
}
